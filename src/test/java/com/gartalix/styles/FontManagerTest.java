/*
 * Exercises the font manager against the hosts from TestHosts. The font helper wraps a FontBean in
 * a FontShell, and the tests register it, look it up by id or by family, style, weight and file
 * type, map it to glyph range paths and remove it. Asserted ids take the form
 * family_style_weight.filetype, so Hei, normal, normal, ttf gives "Hei_normal_normal.ttf". The
 * second test reads through a second manager from ManagerFactory to check what is stored and when
 * a removal made through the shared manager reaches it. Each test unregisters every font it
 * registered, so nothing is left for the other.
 */
package com.gartalix.styles;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartalix.TestHosts;
import com.gartalix.managers.Fixtures;
import com.gartalix.service.config.Constants.FONT_FILE_TYPE;
import com.gartalix.service.config.Constants.FONT_STYLE;
import com.gartalix.service.config.Constants.FONT_WEIGHT;
import com.gartalix.service.config.font.FontBean;
import com.gartalix.service.config.font.FontShell;
import com.gartalix.service.config.font.IFontService;
import com.gartalix.service.manager.ManagerFactory;
import com.gartalix.service.manager.font.IFontManager;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Fonts through client.getFontManager(), each file kept in GridFS and mirrored in ZooKeeper. */
class FontManagerTest {
    /**
     * Shared by both tests and set once in setUp from the test client.
     */
    static IFontManager fonts;

    @BeforeAll
    static void setUp() throws Exception {
        fonts = TestHosts.client().getFontManager();
    }

    /**
     * No style is set on the bean, yet the tests look these fonts up with FONT_STYLE.normal and
     * expect "normal" as the style part of each id.
     */
    static IFontService font(String family, String alias, FONT_WEIGHT weight, FONT_FILE_TYPE type, byte[] content) {
        FontBean bean = new FontBean();
        bean.setFamily(family);
        bean.setFamilyAlias(alias);
        bean.setWeight(weight);
        bean.setFileType(type);
        // Gives names such as "Song.ttf", which the second test reads back from the stored file.
        bean.setFilename(family + "." + type);
        bean.setContent(content);
        return new FontShell(bean);
    }

    @Test
    void registerLookUpMapAndUnregister() throws Exception {
        IFontService regular = font("Hei", "黑体", FONT_WEIGHT.normal, FONT_FILE_TYPE.ttf, new byte[]{1, 2, 3});
        // These two flags are what make getDefaultFont and getForeendUnCommon report "Hei" further
        // down.
        regular.getBean().setDefaultFont(true);
        regular.getBean().setForeendUnCommon(true);
        fonts.register(regular);
        fonts.register(font("Hei", "黑体", FONT_WEIGHT.bold, FONT_FILE_TYPE.woff, new byte[]{4, 5}));

        // The instance found by the four keys is the same one found by its id.
        IFontService f = fonts.get("Hei", FONT_STYLE.normal, FONT_WEIGHT.normal, FONT_FILE_TYPE.ttf);
        assertEquals("Hei_normal_normal.ttf", f.getId());
        assertSame(f, fonts.get("Hei_normal_normal.ttf"));
        assertArrayEquals(new byte[]{1, 2, 3}, fonts.getContent(f.getId()));
        assertNotNull(f.getVersion());
        // A version check passes only when the keys name a registered font that has that version.
        // Bold Hei was registered as woff, so bold with ttf names no font and the check fails.
        assertTrue(fonts.checkVersion(f.getId(), f.getVersion()));
        assertTrue(fonts.checkVersion("Hei", FONT_STYLE.normal, FONT_WEIGHT.normal, f.getVersion(), FONT_FILE_TYPE.ttf));
        assertFalse(fonts.checkVersion("Hei", FONT_STYLE.normal, FONT_WEIGHT.bold, f.getVersion(), FONT_FILE_TYPE.ttf));

        assertEquals("Hei", fonts.getDefaultFont());
        assertEquals("Hei", fonts.getForeendUnCommon());
        // The alias 黑体 resolves to the family Hei, and the path is family/start-end.pbf.
        assertEquals("Hei/0-255.pbf", fonts.map("黑体", 0, 255));
        assertEquals("Hei/256-511.pbf", fonts.map("NoSuchFont", 256, 511), "an unknown name maps to the default font");
        // Fonts are grouped by style_weight and then by file type, each pointing at its id.
        assertEquals("{\"normal_bold\":{\"woff\":\"Hei_normal_bold.woff\"},\"normal_normal\":{\"ttf\":\"Hei_normal_normal.ttf\"}}",
                fonts.fontsMap("Hei"));
        // The config JSON carries the default family and the same per-family grouping under
        // "fonts".
        JSONObject config = JSON.parseObject(fonts.getFontConfig());
        assertEquals("Hei", config.getString("defaultFont"));
        assertEquals("Hei_normal_bold.woff", config.getJSONObject("fonts").getJSONObject("Hei").getJSONObject("normal_bold").getString("woff"));

        Fixtures.settle();
        // Removal works both by the four keys and by id (two lines down).
        fonts.unRegister("Hei", FONT_STYLE.normal, FONT_WEIGHT.bold, FONT_FILE_TYPE.woff);
        assertNull(fonts.get("Hei_normal_bold.woff"));
        fonts.unRegister("Hei_normal_normal.ttf");
        assertNull(fonts.get("Hei_normal_normal.ttf"));
        // Once the font flagged as default is gone, no default remains, and map gives null even
        // for a known alias.
        assertNull(fonts.getDefaultFont());
        assertNull(fonts.map("黑体", 0, 255));
    }

    @Test
    void fontsAreReadBackFromGridFsAndRemovedByFamily() throws Exception {
        IFontService song = font("Song", null, FONT_WEIGHT.normal, FONT_FILE_TYPE.ttf, new byte[]{7, 7, 7, 7});
        // This flag is what getBackendUnCommon on the fresh manager reports as "Song".
        song.getBean().setBackendUnCommon(true);
        fonts.register(song);
        fonts.register(font("Song", null, FONT_WEIGHT.bold, FONT_FILE_TYPE.ttf, new byte[]{8}));
        fonts.register(font("Kai", null, FONT_WEIGHT.normal, FONT_FILE_TYPE.eot, new byte[]{9}));

        // a second manager loads the fonts from Mongo: metadata from the GridFS file, content from its chunks
        IFontManager fresh = ManagerFactory.getManager(IFontManager.class, TestHosts.client());
        // The read-back service carries no content itself. Its bytes come through the manager's
        // getContent, and its version matches the one from registration.
        IFontService read = fresh.get("Song", FONT_STYLE.normal, FONT_WEIGHT.normal, FONT_FILE_TYPE.ttf);
        assertNull(read.getContent());
        assertArrayEquals(new byte[]{7, 7, 7, 7}, fresh.getContent(read.getId()));
        assertEquals("Song.ttf", read.getFilename());
        assertEquals(song.getVersion(), read.getVersion());
        assertEquals("Song", fresh.getBackendUnCommon());

        // removed through the other manager: until its removal event arrives, the fresh one still lists the font
        CountDownLatch hold = new CountDownLatch(1);
        // Parks a task on Fixtures.events() that waits on hold. The check below relies on this
        // holding back the removal event until the countDown.
        Fixtures.events().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        fonts.unRegister(read.getId());
        // The fresh manager's entry is still there, but its getContent now returns an empty array,
        // not null.
        assertArrayEquals(new byte[0], fresh.getContent(read.getId()));
        hold.countDown();

        Fixtures.settle();
        // Both Song weights go, while the Kai font of another family stays until it is removed by
        // id.
        fonts.unRegisterByFamily("Song");
        assertNull(fonts.get("Song_normal_normal.ttf"));
        assertNull(fonts.get("Song_normal_bold.ttf"));
        assertNotNull(fonts.get("Kai_normal_normal.eot"));
        fonts.unRegister("Kai_normal_normal.eot");
    }
}
