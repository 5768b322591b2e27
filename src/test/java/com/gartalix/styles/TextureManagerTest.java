/*
 * Exercises the texture manager with TextureShell objects over TextureBeans that carry an id, a
 * type and content. Textures are added in lists, read, listed by id, have their dirty flag cleared
 * and are removed. The tests expect add to mark a texture dirty, and re-adding the same id to
 * replace its content and mark it dirty again. clearDirty resets the flag and throws
 * NotFoundException for an unknown id. One test polls a manager on the debug client until it sees
 * each change, and another reads back through a new manager to check what was stored.
 */
package com.gartalix.styles;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.gartalix.TestHosts;
import com.gartalix.managers.Fixtures;
import com.gartalix.service.config.Constants.TEXTURE_TYPE;
import com.gartalix.service.config.texture.ITextureService;
import com.gartalix.service.config.texture.TextureBean;
import com.gartalix.service.config.texture.TextureShell;
import com.gartalix.service.manager.ManagerFactory;
import com.gartalix.service.manager.abstractclass.NotFoundException;
import com.gartalix.service.manager.texture.ITextureManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Textures through client.getTextureManager(), kept in Mongo and mirrored in ZooKeeper. */
class TextureManagerTest {
    /**
     * Shared by all tests and set once in setUp from the test client.
     */
    static ITextureManager textures;

    @BeforeAll
    static void setUp() throws Exception {
        textures = TestHosts.client().getTextureManager();
    }

    static ITextureService texture(String id, TEXTURE_TYPE type, byte[] content) {
        TextureBean bean = new TextureBean();
        bean.setId(id);
        bean.setType(type);
        bean.setContent(content);
        return new TextureShell(bean);
    }

    @Test
    void addListClearDirtyAndRemove() throws Exception {
        textures.add(List.of(texture("grass", TEXTURE_TYPE.png, new byte[]{1, 2}), texture("brick", TEXTURE_TYPE.svg, new byte[]{3})));
        // A texture added through add comes back dirty.
        assertTrue(textures.get("grass").getBean().getDirty());

        // Ids are comma-separated. Unknown ones are skipped and the rest come back in the order
        // asked, so brick is at index 0 and grass at index 1.
        JSONArray listed = JSON.parseArray(textures.listByIds("brick,missing,grass"));
        assertEquals(2, listed.size());
        assertEquals("brick", listed.getJSONObject(0).getString("id"));
        assertEquals("svg", listed.getJSONObject(0).getString("type"));
        assertArrayEquals(new byte[]{1, 2}, listed.getJSONObject(1).getBytes("content"));
        // Unknown ids are dropped here as well.
        assertEquals(List.of("grass"), textures.listTextures(new String[]{"grass", "nope"}).stream().map(ITextureService::getId).toList());

        textures.clearDirty("grass");
        assertFalse(textures.get("grass").getBean().getDirty());
        textures.add(List.of(texture("grass", TEXTURE_TYPE.png, new byte[]{9})));   // same id: replaced, dirty again
        assertTrue(textures.get("grass").getBean().getDirty());
        assertArrayEquals(new byte[]{9}, textures.get("grass").getBean().getContent());

        Fixtures.settle();
        textures.remove(new String[]{"grass", "brick"});
        assertNull(textures.get("grass"));
        assertTrue(textures.listTextures(new String[]{"grass", "brick"}).isEmpty());
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 s in all, then asserts once more so that a timeout
     * fails the test instead of passing silently.
     */
    static void awaitTrue(BooleanSupplier seen) throws Exception {
        for (int i = 0; i < 300 && !seen.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(seen.getAsBoolean());
    }

    @Test
    void aSecondClientSeesATexturesUpdate() throws Exception {
        // Changes reach this manager on the debug client asynchronously, so each step below is
        // polled rather than checked at once.
        ITextureManager other = ManagerFactory.getManager(ITextureManager.class, TestHosts.debugClient());
        textures.add(List.of(texture("tx-brick", TEXTURE_TYPE.png, new byte[]{1}), texture("tx-dots", TEXTURE_TYPE.png, new byte[]{2})));
        awaitTrue(() -> other.get("tx-brick") != null && other.get("tx-dots") != null);
        textures.clearDirty("tx-brick");
        // The null check guards each call to get, because the texture may not have arrived yet
        // when the lambda runs.
        awaitTrue(() -> other.get("tx-brick") != null && !other.get("tx-brick").getBean().getDirty());
        textures.add(List.of(texture("tx-brick", TEXTURE_TYPE.png, new byte[]{7})));
        awaitTrue(() -> other.get("tx-brick") != null && Arrays.equals(new byte[]{7}, other.get("tx-brick").getBean().getContent()));
        // The dirty flag set by re-adding reaches the other client along with the new content.
        assertTrue(other.get("tx-brick").getBean().getDirty());
        Fixtures.settle();
        textures.remove(new String[]{"tx-brick", "tx-dots"});
    }

    @Test
    void contentAndDirtyFlagAreReadBackFromMongo() throws Exception {
        textures.add(List.of(texture("sand", TEXTURE_TYPE.png, new byte[]{4, 5, 6})));
        textures.clearDirty("sand");
        // A new manager, so content, type and flag come from storage rather than from the adding
        // instance.
        ITextureService read = ManagerFactory.getManager(ITextureManager.class, TestHosts.client()).get("sand");
        assertArrayEquals(new byte[]{4, 5, 6}, read.getBean().getContent());
        assertFalse(read.getBean().getDirty());
        assertEquals(TEXTURE_TYPE.png, read.getBean().getType());
        assertThrows(NotFoundException.class, () -> textures.clearDirty("nothing"));
        textures.remove(new String[]{"sand"});
    }
}
