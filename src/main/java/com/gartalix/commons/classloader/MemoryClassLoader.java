/*
 * Keeps class bytes and other resources in memory, keyed by slash-separated names such as
 * "com/x/Foo.class", and defines classes from them on demand. Entries arrive through
 * registerClass, one class at a time, or loadJar, which copies every resource of a jar. loadClass
 * tries the in-memory bytes first and only then asks the parent. The no-argument constructor also
 * splices an InnerClassLoader between the parent and the grandparent. Classes that the parent
 * loads can then resolve in-memory classes too, after the grandparent fails.
 */
package com.gartalix.commons.classloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MemoryClassLoader extends ClassLoader {

	/**
	 * Keyed by jar name. In this class it is used only to reject a second loadJar with the same
	 * name.
	 */
	protected HashMap<String, MemoryJar> jarMap = new HashMap<>();
	/**
	 * Values are written up to position == length and are never read in place. getBytes reads
	 * through a duplicate, so the stored position and limit stay as they were written.
	 */
	protected HashMap<String, ByteBuffer> resourceMap = new HashMap<>();

	public MemoryClassLoader() {
		// Only this constructor rewires the parent chain; the ClassLoader(parent) constructor
		// leaves delegation alone.
		this.init();
	}

	public void init() {
		Field f;
		try {
			f = ClassLoader.class.getDeclaredField("parent");
			f.setAccessible(true);
			ClassLoader parent = (ClassLoader) f.get(this);
			// The chain this -> parent -> grandparent becomes this -> parent -> innerLoader ->
			// grandparent. The parent then consults in-memory classes after the grandparent fails.
			ClassLoader grandparent = (ClassLoader) f.get(parent);
			InnerClassLoader innerLoader = new InnerClassLoader(new URL[] {}, grandparent, this);
			f.set(parent, innerLoader);

		} catch (NoSuchFieldException | SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	public MemoryClassLoader(ClassLoader parent) {
		super(parent);
	}

	private enum TYPE {
		classPath, urlPath
	};

	protected TYPE isType(String path) {

		// "memory:a/B.class" contains a colon and gives urlPath; "a/B.class" gives classPath.
		if (path.indexOf(":") != -1)
			return TYPE.urlPath;
		else
			return TYPE.classPath;
	}

	protected byte[] findClassByte(final String uri) throws IOException {

		// A null result means the name was never registered; findClass passes it on as null.
		ByteBuffer buffer = resourceMap.get(uri);
		if (buffer == null)
			return null;
		return getBytes(buffer);

	}

	/**
	 * Flip turns the write position into the limit, so a buffer filled by registerClass yields
	 * exactly the bytes written. The flip runs on a duplicate, so the shared buffer keeps its
	 * position for concurrent readers.
	 */
	private byte[] getBytes(ByteBuffer shared) {
		// assert resource type is ByteBuffer
		ByteBuffer buffer = shared.duplicate();
		buffer.flip();
		// For 100 registered bytes the flip leaves position 0 and limit 100, so length is 100.
		int length = buffer.limit() - buffer.position();
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		return bytes;
	}

	protected InputStream findClassInputStream(String uri) throws IOException {
		byte[] b = findClassByte(uri);
		if (b == null)
			return null;
		return new ByteArrayInputStream(b);
	}

	public InputStream getClassAsStream(String url) {
		if (resourceMap.get(url) != null)
			try {
				return findClassInputStream(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		else
			return null;
		return null;
	}

	public synchronized void loadJar(String jarName, byte[] jarByte) throws IOException {

		// The duplicate check runs before anything is stored, so a rejected jar leaves both maps
		// unchanged.
		if (jarMap.containsKey(jarName))
			throw new RuntimeException("已经注册过jar:" + jarName);
		MemoryJar memoryJar = new MemoryJar(jarName, jarByte);
		jarMap.put(jarName, memoryJar);

		HashMap<String, ByteBuffer> jarClassMap = memoryJar.getAllResources();

		Iterator<Map.Entry<String, ByteBuffer>> iterator = jarClassMap.entrySet().iterator();
		while (iterator.hasNext()) {
			iterator.next();
		}

		// putAll replaces any existing entry with the same resource name, so the most recent load
		// wins.
		resourceMap.putAll(memoryJar.getAllResources());

	}

	private Class<?> findClassInMemory(String className) throws ClassNotFoundException {

		String resourceName = className.replace(".", "/");

		// Entry point for InnerClassLoader. findClass calls defineClass on this MemoryClassLoader,
		// so a class requested through the parent chain is still defined by the outer loader.
		Class<?> clazz = findClass(className);
		if (clazz != null)
			return clazz;

		Class<?> c = null;
		resourceName = resourceName + ".class";

		byte[] classByte = null;

		try {
			classByte = findClassByte(resourceName);
		} catch (IOException e) {
			throw new ClassNotFoundException(className);
		}

		if (classByte == null)
			return null;

		c = defineClass(className, classByte, 0, classByte.length);
		return c;
	}

	public Class<?> findLoadedClassByName(String name) {
		return findLoadedClass(name);
	}


	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (this.getClassLoadingLock(name)) {
			Class<?> c = null;
			// Child-first: in-memory bytes are checked before any parent. With init's rewiring,
			// the parent reaches the inner loader, which returns here only after the grandparent
			// fails.
			c = findClass(name);

			if (c == null) {
				return this.getParent().loadClass(name);
			} else {
				return c;
			}

		}

	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		Class<?> c = null;
		// 先从已经加载过的内存中，搜索
		c = findLoadedClass(name);
		if (c != null) {
			return c;
		}
		String resourceName = name.replace(".", "/");
		// 先从内存中搜索
		resourceName = resourceName + ".class";

		byte[] classByte = null;
		try {
			classByte = findClassByte(resourceName);
		} catch (IOException e) {
			throw new ClassNotFoundException(name);
		}
		// Returns null instead of throwing ClassNotFoundException, because loadClass and
		// findClassInMemory test for null.
		if (classByte == null)
			return null;
		c = defineClass(name, classByte, 0, classByte.length);
		return c;

	}

	@Override
	protected URL findResource(String name) {

		ByteBuffer buffer = resourceMap.get(name);
		if (buffer == null)
			return null;
		else {
			return this.createURI(name, buffer);
		}
	}

	private URL createURI(final String resourceName, final ByteBuffer buffer) {
		try {

			// Passing the handler directly lets the "memory" scheme work without a globally
			// registered protocol handler.
			return new URL(null, "memory:" + resourceName, new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(final URL u) throws IOException {
					return new MemoryURLConnection(null, resourceName, buffer);
				}
			});

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String createURIPath(final String entryName) {
		// "a\\b\\C.class" becomes "a/b/C.class", matching the keys used everywhere else.
		return entryName.replace("\\", "/");
	}

	public synchronized void registerClass(String className, final byte[] bytes) {
		className = className.replace(".", "/");
		className = className + ".class";
		String uri = createURIPath(className);

		// put leaves position at bytes.length, which is the state the flip in getBytes expects.
		ByteBuffer buff = ByteBuffer.allocateDirect(bytes.length);
		buff.put(bytes);
		resourceMap.put(uri, buff);
	}

	@Override
	protected Enumeration<URL> findResources(String name) throws IOException {
		ArrayList<URL> resourcesList = new ArrayList<>();
		resourceMap.entrySet().stream().forEach(entry -> {
			String resourceName = entry.getKey();
			ByteBuffer buffer = entry.getValue();
			// A prefix match, not an exact one: the name "a/b" matches both "a/b/C.class" and
			// "a/bc/D.class".
			if (resourceName.startsWith(name))
				resourcesList.add(createURI(resourceName, buffer));
		});
		// The enumeration walks this snapshot array, so later changes to the map don't affect it.
		URL[] arr = resourcesList.stream().toArray(URL[]::new);
		Enumeration<URL> en = new Enumeration<URL>() {
			private int current = 0;

			@Override
			public boolean hasMoreElements() {
				if (current == arr.length)
					return false;
				else
					return true;
			}

			@Override
			public URL nextElement() {
				URL url = arr[current];
				current++;
				return url;
			}

		};
		return en;
	}

	/**
	 * It has no URLs, so the only way it finds a class is its findClass. URLClassLoader's
	 * loadClass calls that only after the grandparent fails to load the name.
	 */
	class InnerClassLoader extends URLClassLoader {

		protected MemoryClassLoader classLoader;

		protected HashMap<String, ByteBuffer> resourceMap = new HashMap<>();

		public InnerClassLoader(URL[] urls, ClassLoader parent, MemoryClassLoader classLoader) {
			super(urls, parent);
			this.classLoader = classLoader;

		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			return classLoader.findClassInMemory(name);
		}
	}

}
