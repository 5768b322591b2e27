/*
 * Ignite-backed DAO for vector services. The constructor forwards the table, client, root path,
 * read-only flag and Ignite instance to the base, then keeps the vector-service manager in the
 * inherited field.
 */
package com.gartalix.service.dao.vector_service;

import com.gartalix.service.client.Client;
import com.gartalix.service.config.vector_service.IVectorService;
import com.gartalix.service.config.vector_service.VectorServiceBean;
import com.gartalix.service.config.vector_service.VectorServiceShell;
import com.gartalix.service.dao.AbstractIgniteDao;
import com.gartalix.service.manager.vector_service.VectorServiceManager;
import com.gartalix.structure.queryhashtable.QueryHashTableHeap;

import org.apache.ignite.Ignite;

public class VectorServiceIgniteDao extends AbstractIgniteDao<VectorServiceBean, IVectorService> {
   public VectorServiceIgniteDao(String idFieldName, QueryHashTableHeap<String, IVectorService> table, Client client, String managerRoot, Boolean readOnly, Ignite ignite, VectorServiceManager manager) {
      super(idFieldName, table, client, managerRoot, readOnly, ignite);
      this.manager = manager;
   }

   /**
    * Unlike the font variant, each shell here also receives the inherited client alongside the
    * bean. A null bean still yields null instead of a shell.
    */
   protected IVectorService getShell(VectorServiceBean bean) {
      return bean == null ? null : new VectorServiceShell(client ,bean);
   }
}
