/*
 * Tests Renderer against PDFs that PDFBox writes into a temporary folder. It checks the page
 * count, the size of each render under the dpi and the maximum dimensions, and the bottom-first
 * ARGB byte layout. It also checks the null or false results for a missing file, a non-PDF, a
 * second open, a bad page index and rendering before any open.
 */
package com.soldarex.solutions.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A PDF of the given pages, each with a black band over its bottom inch. */
    private String pdf(float width, float height, int pages) throws Exception {
        File file = folder.newFile();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // PDF coordinates start at the bottom left, so this band covers the lowest 72
                    // points, one inch.
                    content.addRect(0, 0, width, 72);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file.getPath();
    }

    private static void assertSize(Renderer renderer, int width, int height) {
        assertArrayEquals(new int[] {width, height},
                new int[] {renderer.GetCurrentWidth(), renderer.GetCurrentHeight()});
    }

    @Test
    public void rendersAPageFlippedWithinTheMaxSize() throws Exception {
        Renderer renderer = new Renderer(1024, 1024);
        assertTrue(renderer.OpenPdf(pdf(612, 792, 2)));
        assertEquals(2, renderer.GetPageCount());
        byte[] bytes = renderer.RenderPage(0, 144);
        // At 144 dpi a 612x792 page is 1224x1584 pixels; the height passes 1024, so both sides
        // scale by 1024/1584, which makes the width 791.
        assertSize(renderer, 791, 1024);
        assertEquals(791 * 1024 * 4, bytes.length);
        // Buffer row 10 lies near the page bottom, inside the black band of about 93 rows (72
        // points at 1024/792 pixels per point).
        int rowBytes = 791 * 4;
        // Opaque black ARGB in the first rows; the top of the page, in the last rows, is left clear.
        assertArrayEquals(new byte[] {-1, 0, 0, 0}, Arrays.copyOfRange(bytes, 10 * rowBytes, 10 * rowBytes + 4));
        // Byte 0 of a pixel is its alpha, so 0 here means the top of the page was left
        // transparent.
        assertEquals(0, bytes[1000 * rowBytes]);
    }

    @Test
    public void constrainsToFitBothSidesOnlyPastTheMax() throws Exception {
        Renderer renderer = new Renderer(1024, 1024);
        renderer.OpenPdf(pdf(792, 612, 1));
        renderer.RenderPage(0, 144);
        assertSize(renderer, 1024, 791);
        renderer.RenderPage(0, 72);
        // At 72 dpi the 792x612 page fits, so it keeps its size and is not scaled up.
        assertSize(renderer, 792, 612);
        renderer.SetMaxDimensions(500, 300);
        renderer.RenderPage(0, 72);
        // The scale is the smaller of 500/792 and 300/612, about 0.49, so 792 becomes 388 and 612
        // becomes 300.
        assertSize(renderer, 388, 300);
    }

    @Test
    public void refusesWhatCannotBeOpenedOrRendered() throws Exception {
        Renderer renderer = new Renderer();
        assertNull(renderer.RenderPage(0, 72));
        assertFalse(renderer.OpenPdf(new File(folder.getRoot(), "missing.pdf").getPath()));
        File text = folder.newFile();
        Files.writeString(text.toPath(), "not a pdf");
        assertFalse(renderer.OpenPdf(text.getPath()));
        String first = pdf(612, 792, 1);
        assertTrue(renderer.OpenPdf(first));
        assertFalse(renderer.OpenPdf(first));
        assertNull(renderer.RenderPage(1, 72));
        // Close clears the page count, may be called twice, and lets a new document be opened.
        renderer.Close();
        assertEquals(0, renderer.GetPageCount());
        renderer.Close();
        assertTrue(renderer.OpenPdf(pdf(612, 792, 3)));
        assertEquals(3, renderer.GetPageCount());
    }
}
