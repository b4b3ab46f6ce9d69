package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torbedor.iReader.read.Font.FontException;
import com.torbedor.iReader.read.Font.TTCFont;
import com.torbedor.iReader.read.Font.TTFFont;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Font names read from the 'name' table of TrueType files and collections (the font setting). */
public class FontNameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A font with one table, 'name', holding the family names given as (language, name) pairs. */
    private static byte[] font(int base, Object... names) throws Exception {
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(records);
        for (int i = 0; i < names.length; i += 2) {
            byte[] s = ((String) names[i + 1]).getBytes(StandardCharsets.UTF_16BE);
            r.writeShort(3); r.writeShort(1); r.writeShort((Integer) names[i]); r.writeShort(1);
            r.writeShort(s.length); r.writeShort(strings.size());
            strings.write(s);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        int nameOffset = base + 12 + 16;
        d.writeInt(0x00010000); d.writeShort(1); d.writeShort(16); d.writeShort(0); d.writeShort(0);
        d.writeBytes("name"); d.writeInt(0); d.writeInt(nameOffset); d.writeInt(0);
        d.writeShort(0); d.writeShort(names.length / 2); d.writeShort(6 + records.size());
        d.write(records.toByteArray());
        d.write(strings.toByteArray());
        return out.toByteArray();
    }

    private File file(String name, byte[]... parts) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            for (byte[] p : parts) o.write(p);
        }
        return f;
    }

    @Test
    public void singleFontGivesItsFamilyName() throws Exception {
        File f = file("a.ttf", font(0, 0x0409, "Demo Sans"));
        assertEquals("Demo Sans", new TTFFont().getFontName(f.getPath()));
        assertEquals("Demo Sans", new TTCFont().getFontName(f.getPath()));
    }

    @Test
    public void collectionPrefersTheSimplifiedChineseName() throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(head);
        d.writeBytes("ttcf"); d.writeInt(0x00010000); d.writeInt(1); d.writeInt(16);
        File f = file("b.ttc", head.toByteArray(), font(16, 0x0409, "Song", 0x0804, "宋体"));
        assertEquals("宋体", new TTCFont().getFontName(f.getPath()));
    }

    @Test
    public void fontWithoutNameTableOrFileIsReported() throws Exception {
        byte[] noName = font(0);
        noName[12] = 'c'; // the only table is no longer 'name'
        assertNull(new TTFFont().getFontName(file("c.ttf", noName).getPath()));
        try {
            new TTFFont().getFontName(new File(tmp.getRoot(), "missing.ttf").getPath());
            fail();
        } catch (FontException e) {
            assertEquals(FontException.ERR_IO_EXCEPTION, e.getErrCode());
        }
    }
}
