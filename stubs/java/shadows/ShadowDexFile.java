// Stand-in for the host's dex loading behind dalvik.system.DexFile (ART), which Robolectric does not emulate: lists the class names that an APK's classes*.dex files define.
package shadows;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@Implements(DexFile.class)
public class ShadowDexFile {
	private final List<String> classNames = new ArrayList<String>();

	/** Like the host, fails for a file that is no APK or holds no dex. */
	@Implementation
	protected void __constructor__(String fileName) throws IOException {
		// Only zip archives are read, so a bare .dex path throws here, though the host's DexFile
		// also opens a plain dex file.
		try (ZipFile zip = new ZipFile(fileName)) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				if (entry.getName().matches("classes\\d*\\.dex")) {
					try (InputStream in = zip.getInputStream(entry)) {
						readClassDefs(ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN));
					}
				}
			}
		}
		if (classNames.isEmpty()) {
			throw new IOException("No dex files found in " + fileName);
		}
	}

	@Implementation
	protected Enumeration<String> entries() {
		return Collections.enumeration(classNames);
	}

	/** Each class_def names a type, whose descriptor "La/b/C;" gives the class name "a.b.C". */
	private void readClassDefs(ByteBuffer dex) throws IOException {
		if (dex.limit() < 0x70 || dex.get(0) != 'd' || dex.get(1) != 'e' || dex.get(2) != 'x') {
			throw new IOException("Bad dex header");
		}
		int stringIds = dex.getInt(0x3C), typeIds = dex.getInt(0x44);
		int classDefsSize = dex.getInt(0x60), classDefs = dex.getInt(0x64);
		for (int i = 0; i < classDefsSize; i++) {
			int typeIdx = dex.getInt(classDefs + i * 32);
			int stringIdx = dex.getInt(typeIds + typeIdx * 4);
			int pos = dex.getInt(stringIds + stringIdx * 4);
			while ((dex.get(pos++) & 0x80) != 0) {
				// skips the uleb128 length in UTF-16 units
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			for (byte b; (b = dex.get(pos++)) != 0;) {
				text.write(b);
			}
			String descriptor = text.toString("UTF-8");
			classNames.add(descriptor.substring(1, descriptor.length() - 1).replace('/', '.'));
		}
	}
}
