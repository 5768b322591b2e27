/*
 * Ignite-backed DAO for font entries. The constructor forwards the lookup table, client, root
 * path, read-only flag and Ignite instance to the shared base, then stores the font manager in the
 * inherited manager field.
 */
package com.gartalix.service.dao.font;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.font.FontBean;
import com.gartalix.service.config.font.FontShell;
import com.gartalix.service.config.font.IFontService;
import com.gartalix.service.dao.AbstractIgniteDao;
import com.gartalix.service.manager.font.FontManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import org.apache.ignite.Ignite;

public class FontIgniteDao extends AbstractIgniteDao<FontBean, IFontService> {
    public FontIgniteDao(String idFieldName, QueryHashTableHeap<String, IFontService> table, Client client, String managerRoot, Boolean readOnly, Ignite ignite, FontManager manager) {
        super(idFieldName, table, client, managerRoot, readOnly, ignite);
        this.manager = manager;
    }

    @Override
    protected IFontService getShell(FontBean bean) {
        // A null bean yields null rather than a shell wrapping nothing, so a missing font stays
        // distinguishable from a present one.
        return bean == null ? null : new FontShell(bean);
    }
}
