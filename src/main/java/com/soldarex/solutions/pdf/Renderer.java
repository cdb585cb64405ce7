package com.soldarex.solutions.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
* Renders pages of a pdf document.
* Takes full size dimensions at the given dpi, but will constrain the actual
* render size to the max render size.
*/
public class Renderer {
    private static final int POINTS_PER_INCH = 72;
    private PdfRenderer renderer;
    private Size lastRenderedSize = new Size(0, 0);
    private ByteBuffer currentPageBuffer;
    private Size maxRenderSize;

    public Renderer(int maxWidth, int maxHeight) { this.maxRenderSize = new Size(maxWidth, maxHeight); }
    /**
     * Leaves the render size effectively unlimited.
     */
    public Renderer() { this(Integer.MAX_VALUE, Integer.MAX_VALUE); }

    /**
     * Only one pdf may be open at a time; call Close before opening another.
     */
    public boolean OpenPdf(String pdfPath) {
        if(this.renderer != null) {
            Log.e("UnityPDF", "Attempted to open a pdf while another pdf is already open. Close the pdf before opening a new pdf.");
            return false;
        }

        ParcelFileDescriptor pdfStream = GetFileDescriptor(pdfPath);
        if(pdfStream == null) return false;
        try {
            this.renderer = new PdfRenderer(pdfStream);
        } catch(IOException e) {
            Log.e("UnityPDF", e.getLocalizedMessage());
            Log.d("UnityPDF", Log.getStackTraceString(e));
            try { pdfStream.close(); } catch(IOException ignored) { }
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no pdf is open, so repeated calls are harmless.
     */
    public void Close() {
        if(this.renderer != null) {
            this.renderer.close();
            this.renderer = null;
        }
    }

    public void SetMaxDimensions(int width, int height) { this.maxRenderSize = new Size(width, height); }

    public byte[] RenderPage(int pageNum, int dpi) {
        // Returns null when no pdf is open or the index is past the last page.
        if(this.renderer == null || pageNum >= this.renderer.getPageCount()) return null;
        PdfRenderer.Page page = this.renderer.openPage(pageNum);
        Size targetSize = GetConstrainedDimensions(page, dpi);
        lastRenderedSize = targetSize;
        // Render our bitmap to an argb32 texture and write the bytes to a byte array
        Bitmap bitmap = Bitmap.createBitmap(targetSize.getWidth(), targetSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Matrix mat = new Matrix();
        // One scale serves both axes because the target height was derived from this same ratio.
        float widthScale = (float)targetSize.getWidth() / page.getWidth();
        // Flip vertically while scaling to the target width
        mat.setScale(widthScale, -widthScale);
        // The negative y scale places the page above y=0, so shifting down by the target height
        // brings it back into the bitmap.
        mat.postTranslate(0, targetSize.getHeight());
        page.render(bitmap, null, mat, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        // Reuse the previous buffer when its size matches the new page
        if (currentPageBuffer != null && currentPageBuffer.capacity() == bitmap.getByteCount()) {
            ((Buffer) currentPageBuffer).clear();
        } else {
            currentPageBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        }
        // The copy needs the position at zero and room for every pixel; ARGB_8888 takes 4 bytes
        // per pixel, so 791x1024 needs 3,239,936 bytes.
        bitmap.copyPixelsToBuffer(currentPageBuffer);
        // The returned array backs a buffer reused across calls, so rendering another page of the
        // same size overwrites bytes a caller still holds.
        return currentPageBuffer.array();
    }


    /**
    * Get the width of the actual rendered texture (may be lower than the dpi requested due to size constraints)
    */
    public int GetCurrentWidth() {
        return lastRenderedSize.getWidth();
    }

    /**
    * Get the height of the actual rendered texture (may be lower than the dpi requested due to size constraints)
    */
    public int GetCurrentHeight() {
        return lastRenderedSize.getHeight();
    }

    public int GetPageCount() { return this.renderer != null ? this.renderer.getPageCount() : 0; }

    private ParcelFileDescriptor GetFileDescriptor(String pdfPath) {
        ParcelFileDescriptor pdfStream;
        try {
            pdfStream = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            Log.e("Unity", e.getLocalizedMessage());
            Log.d("Unity", Log.getStackTraceString(e));
            pdfStream = null;
        }
        return pdfStream;
    }

    /**
     * Example: a 612x792 point page at 144 dpi is 1224x1584; with a 1024x1024 limit the height
     * branch gives 791x1024.
     */
    private Size GetConstrainedDimensions(PdfRenderer.Page page, int dpi) {
        Size finalSize;
        int fullWidth = GetWidthAtDPI(page, dpi);
        int fullHeight = GetHeightAtDPI(page, dpi);
        if((float)fullWidth / maxRenderSize.getWidth() >= (float)fullHeight / maxRenderSize.getHeight() && fullWidth > maxRenderSize.getWidth()){
            float desiredWidth = maxRenderSize.getWidth();
            float scale = desiredWidth / fullWidth;
            float desiredHeight = fullHeight * scale;
            finalSize = new Size(maxRenderSize.getWidth(), (int)desiredHeight);
        }
        // Otherwise constrain by height only when it exceeds the max
        else if(fullHeight > maxRenderSize.getHeight()){
            float desiredHeight = maxRenderSize.getHeight();
            float scale = desiredHeight / fullHeight;
            float desiredWidth = fullWidth * scale;
            finalSize = new Size((int)desiredWidth, maxRenderSize.getHeight());
        } else {
            finalSize = new Size(fullWidth, fullHeight);
        }

        return finalSize;
    }

    private int GetWidthAtDPI(PdfRenderer.Page page, int dpi) {
        // 72 points make an inch, so 612 points at 144 dpi is 1224 pixels; fractions are
        // truncated.
        return (int)((float)(page.getWidth()) / POINTS_PER_INCH * dpi);
    }
    private int GetHeightAtDPI(PdfRenderer.Page page, int dpi) {
        return (int)((float)(page.getHeight()) / POINTS_PER_INCH * dpi);
    }
}
