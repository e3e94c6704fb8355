/*
 * Covers two upload pieces. FNDDiskFileUpload parses a hand-built multipart body supplied through
 * an anonymous RequestContext. DirectoryImpl scans a temporary folder tree, and the tests check
 * its lookups by relative path, containment, ordering and equality. Each test builds its own files
 * in the rule's folder, so the tests share nothing.
 */
package com.dralelor.component.foundation.internal.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralelor.component.foundation.capi.upload.Directory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.RequestContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upload parts: a multipart form parsed into FNDFileItems, and the directory tree that DirectoryScanner builds
 * of DirectoryImpl nodes.
 */
public class UploadTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formFieldSizeIsKnownBeforeItsValueIsRead() throws Exception
    {
        // With boundary B, the second part has an empty filename and an empty body, the shape a
        // browser sends for a file input left empty.
        final byte[] body = ("--B\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nShoes\r\n"
            + "--B\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n\r\n--B--\r\n").getBytes(StandardCharsets.UTF_8);
        FNDDiskFileUpload upload = new FNDDiskFileUpload();
        // Items that the parser puts on disk go below the temporary folder.
        upload.setRepositoryPath(folder.getRoot().getAbsolutePath());

        // The context supplies the encoding, the content type with the boundary, the length and a
        // new stream over the body on each call.
        List<FileItem> items = upload.parseRequest(new RequestContext()
        {
            public String getCharacterEncoding()
            {
                return "UTF-8";
            }

            public String getContentType()
            {
                return "multipart/form-data; boundary=B";
            }

            // The length is the byte length of the UTF-8 body, matching what the stream delivers.
            public int getContentLength()
            {
                return body.length;
            }

            public InputStream getInputStream()
            {
                return new ByteArrayInputStream(body);
            }
        });

        assertEquals(2, items.size());
        // Size 5 is the byte count of Shoes, and it is asserted before getString reads the value.
        assertEquals(5, items.get(0).getSize());
        assertEquals("Shoes", items.get(0).getString());
        // The empty file part is still returned as a file item, and its empty filename comes back
        // as null.
        assertFalse(items.get(1).isFormField());
        assertNull(items.get(1).getName());
    }

    @Test
    public void directoryContainsItsOwnPathAndEqualNamesSortByTheirParents() throws Exception
    {
        // Creates two directories with the same leaf name m under different parents.
        new File(folder.getRoot(), "a/m").mkdirs();
        new File(folder.getRoot(), "b/m").mkdirs();
        // The scan is rooted at the temporary folder with an empty relative path, and the last two
        // arguments are passed as they stand.
        DirectoryImpl root = new DirectoryImpl(folder.getRoot().getAbsolutePath(), "", "unit", "staticContent");

        // A directory reports that it contains its own path as well as a child's path.
        assertTrue(root.getDirectory("a").getcontains("a"));
        assertTrue(root.getDirectory("a").getcontains("a/m"));

        Directory am = root.getDirectory("a/m");
        Directory bm = root.getDirectory("b/m");
        // a/m sorts before b/m, so equal leaf names are ordered by their parents, and the
        // comparison gives the opposite sign when reversed.
        assertTrue(am.compareTo(bm) < 0);
        assertTrue(bm.compareTo(am) > 0);
    }

    @Test
    public void twoScansOfTheSameDirectoryAreEqual() throws Exception
    {
        new File(folder.getRoot(), "a/m").mkdirs();
        String root = folder.getRoot().getAbsolutePath();

        // Two independent scans give equal nodes for the same path, so equality does not depend on
        // object identity.
        assertEquals(new DirectoryImpl(root, "", "unit", "staticContent").getDirectory("a/m"),
            new DirectoryImpl(root, "", "unit", "staticContent").getDirectory("a/m"));
    }
}
