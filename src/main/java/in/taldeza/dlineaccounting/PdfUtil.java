/*
 * Renders a list of report lines into a paged PDF in the app cache and can hand the file to a
 * share chooser. createReport first sorts the lines into text blocks and table-row blocks. It then
 * picks the page orientation from the widest header row and walks the blocks, measuring each one
 * before drawing it. A new page is started whenever a block would reach the footer, and the
 * current table header is redrawn on that page. All drawing helpers take the running y position
 * and return the height they used. The caller adds that height to y, so the helpers must be called
 * in top-to-bottom order.
 */
package in.taldeza.dlineaccounting;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static-only helper; the private constructor below blocks instantiation.
 */
public final class PdfUtil {

    private static final int MARGIN = 28;
    /**
     * A line starting with one of these markers is split on pipes into cells; the marker itself is
     * stripped before splitting.
     */
    private static final String ROW_MARKER = "@ROW|";
    private static final String HEADER_MARKER = "@HEADER|";
    private static final String FOOTER = "Powered By Example Vendor  |  www.vendor.example  |  Mobile No. +00 00000-00000";

    private PdfUtil() { }

    /**
     * Delegates with forcePortrait false, so reports with more than five header columns come out
     * landscape.
     */
    public static File createReport(Context context, String title, List<String> lines) throws Exception {
        return createReport(context, title, lines, false);
    }

    /**
     * Returns the written file; throws if the cache folder cannot be created or the PDF cannot be
     * written.
     */
    public static File createReport(Context context, String title, List<String> lines, boolean forcePortrait) throws Exception {
        // The timestamp only has one-second resolution. Two reports with the same title in the
        // same second get the same name, and the later write replaces the earlier file.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File folder = new File(context.getCacheDir(), "reports");
        if (!folder.exists() && !folder.mkdirs()) throw new IllegalStateException("Could not create report folder.");
        // Every character that is not an ASCII letter or digit becomes an underscore, e.g. "Sales
        // Register" gives "Sales_Register".
        String safeTitle = title.replaceAll("[^A-Za-z0-9]", "_");
        File out = new File(folder, "DLine_" + safeTitle + "_" + ts + ".pdf");

        // Lines starting with a marker are pipe-separated table rows; everything else is plain text.
        ArrayList<Block> blocks = new ArrayList<>();
        int maxColumns = 0;
        for (String line : lines) {
            if (line != null && line.startsWith(HEADER_MARKER)) {
                // The limit of -1 keeps trailing empty cells, so "@HEADER|a||" yields three cells:
                // "a", "", "".
                String[] c = line.substring(HEADER_MARKER.length()).split("\\|", -1);
                blocks.add(Block.row(c, true));
                maxColumns = Math.max(maxColumns, c.length);
            } else if (line != null && line.startsWith(ROW_MARKER)) {
                String[] c = line.substring(ROW_MARKER.length()).split("\\|", -1);
                blocks.add(Block.row(c, false));
            } else {
                blocks.add(Block.text(line == null ? "" : line));
            }
        }
        // Only header rows count toward maxColumns. A six-column header turns the page landscape,
        // while plain rows of any width leave it portrait.
        boolean landscape = !forcePortrait && maxColumns > 5;
        int pageW = landscape ? 842 : 595;
        int pageH = landscape ? 595 : 842;
        float usableW = pageW - MARGIN * 2f;
        // Table and text content starts at headerBottom, below the drawn page header. footerY is
        // the bottom limit that content must stay 8 units above. The page header is the same in
        // both orientations and ends with its line at 137 when name, address and GSTIN all show.
        int headerBottom = 155;
        int footerY = pageH - 37;
        float textSize = landscape ? 7.4f : 9f;
        float lineH = landscape ? 10f : 12f;

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.rgb(31, 41, 55)); text.setTextSize(textSize);
        Paint sub = new Paint(Paint.ANTI_ALIAS_FLAG);
        sub.setColor(Color.rgb(95, 107, 122)); sub.setTextSize(7.5f);
        Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
        white.setColor(Color.WHITE); white.setTextSize(17f); white.setFakeBoldText(true);
        Paint small = new Paint(Paint.ANTI_ALIAS_FLAG);
        small.setColor(Color.WHITE); small.setTextSize(9.5f);
        Paint blue = new Paint(Paint.ANTI_ALIAS_FLAG);
        blue.setColor(Color.rgb(13, 71, 161));
        Paint headerFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerFill.setColor(Color.rgb(21, 101, 192));
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setColor(Color.rgb(210, 220, 232)); border.setStrokeWidth(.5f); border.setStyle(Paint.Style.STROKE);
        Paint zebra = new Paint(Paint.ANTI_ALIAS_FLAG);
        zebra.setColor(Color.rgb(243, 247, 251));
        Paint totalFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        totalFill.setColor(Color.rgb(226, 238, 250));
        Paint light = new Paint(Paint.ANTI_ALIAS_FLAG);
        light.setColor(Color.rgb(210, 220, 232)); light.setStrokeWidth(.8f);

        // Read once and reused on every page; it holds empty strings when no company row exists.
        Company c = readCompany(context);
        String generated = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
        PdfDocument doc = new PdfDocument();
        int pageNo = 0; PdfDocument.Page page = null; Canvas canvas = null; float y = 0;
        // tableHeaders and tableWidths persist across blocks and pages, so rows after a header
        // keep its column layout until another header row arrives.
        float[] tableWidths = null; String[] tableHeaders = null; int row = 0;

        try {
            for (Block b : blocks) {
                // The first page is opened lazily, just before the first block is placed.
                if (page == null) {
                    pageNo++;
                    page = startPage(doc, pageW, pageH, pageNo);
                    canvas = page.getCanvas();
                    drawPageHeader(canvas, pageW, title, c, generated, blue, white, small, text, sub, light);
                    y = headerBottom;
                    if (tableHeaders != null) {
                        tableWidths = columnWidths(tableHeaders, usableW);
                        y += drawTableRow(canvas, tableHeaders, tableWidths, y, true, false, headerFill, zebra, totalFill, border, text, white, textSize, lineH);
                    }
                }
                // A header row replaces the current columns and is drawn at once. It is never
                // measured against the footer, so it does not itself trigger a page break.
                if (b.header) {
                    tableHeaders = b.cells;
                    tableWidths = columnWidths(tableHeaders, usableW);
                    y += drawTableRow(canvas, tableHeaders, tableWidths, y, true, false, headerFill, zebra, totalFill, border, text, white, textSize, lineH);
                    continue;
                }
                float needed;
                if (b.cells != null) {
                    // A data row with no header before it gets generated "Column n" headers sized
                    // to that row's cell count.
                    if (tableHeaders == null) {
                        tableHeaders = defaultHeader(b.cells.length);
                        tableWidths = columnWidths(tableHeaders, usableW);
                        y += drawTableRow(canvas, tableHeaders, tableWidths, y, true, false, headerFill, zebra, totalFill, border, text, white, textSize, lineH);
                    }
                    // The height is measured before drawing so the page break below can happen
                    // before any part of the row is placed.
                    needed = measureTableRow(b.cells, tableWidths, text, textSize, lineH);
                } else {
                    needed = measureText(b.text, text, usableW, lineH);
                }
                // Start a new page (repeating the table header) when the block would overlap the footer.
                if (y + needed > footerY - 8) {
                    finishPage(doc, page, canvas, pageW, pageH, pageNo, FOOTER, sub, light);
                    pageNo++;
                    page = startPage(doc, pageW, pageH, pageNo);
                    canvas = page.getCanvas();
                    drawPageHeader(canvas, pageW, title, c, generated, blue, white, small, text, sub, light);
                    y = headerBottom;
                    if (tableHeaders != null) {
                        y += drawTableRow(canvas, tableHeaders, tableWidths, y, true, false, headerFill, zebra, totalFill, border, text, white, textSize, lineH);
                    }
                }
                if (b.cells != null) {
                    // A row whose first cell reads "TOTAL" in any case, after trimming, gets the
                    // total fill instead of the normal fill.
                    boolean total = b.cells.length > 0 && b.cells[0].trim().equalsIgnoreCase("TOTAL");
                    y += drawTableRow(canvas, b.cells, tableWidths, y, false, total, headerFill, zebra, totalFill, border, text, white, textSize, lineH, row++);
                } else {
                    // The first baseline sits 0.82 of a line below the block top, as in table cells.
                    y += drawTextBlock(canvas, b.text, MARGIN, y + lineH * 0.82f, usableW, text, lineH);
                }
            }
            // An empty line list still produces one page with the header and footer.
            if (page == null) {
                pageNo++; page = startPage(doc, pageW, pageH, pageNo); canvas = page.getCanvas();
                drawPageHeader(canvas, pageW, title, c, generated, blue, white, small, text, sub, light);
            }
            finishPage(doc, page, canvas, pageW, pageH, pageNo, FOOTER, sub, light);
            // doc.close runs in the finally block, so the document is released even when writing
            // fails.
            try (FileOutputStream fos = new FileOutputStream(out)) { doc.writeTo(fos); }
        } finally { doc.close(); }
        return out;
    }

    private static PdfDocument.Page startPage(PdfDocument doc, int pageW, int pageH, int pageNo) {
        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(pageW, pageH, pageNo).create();
        return doc.startPage(info);
    }

    /**
     * Uses only the first company row. Null columns become empty strings, and city and state are
     * appended with commas only when they are present.
     */
    private static Company readCompany(Context context) {
        Company co = new Company();
        try (Cursor cur = new AppDatabase(context).getCompany()) {
            if (cur.moveToFirst()) {
                co.name = safe(cur.getString(cur.getColumnIndexOrThrow("name")));
                String addr = safe(cur.getString(cur.getColumnIndexOrThrow("address")));
                String city = safe(cur.getString(cur.getColumnIndexOrThrow("city")));
                String state = safe(cur.getString(cur.getColumnIndexOrThrow("state")));
                // For example, "12 Main Rd", "Pune" and "MH" give "12 Main Rd, Pune, MH".
                co.address = (addr + (city.isEmpty() ? "" : ", " + city) + (state.isEmpty() ? "" : ", " + state)).replaceFirst("^, ", "").trim();
                co.gstin = safe(cur.getString(cur.getColumnIndexOrThrow("gstin")));
            }
        }
        return co;
    }

    /**
     * Fills the page white, draws a fixed-height blue band with the brand and title, then the
     * company lines. Each company line is drawn only when its field is non-empty and advances y by
     * 13.
     */
    private static void drawPageHeader(Canvas canvas, int pageW, String title, Company c, String generated,
                                       Paint blue, Paint white, Paint small, Paint text, Paint sub, Paint light) {
        canvas.drawColor(Color.WHITE);
        canvas.drawRect(0, 0, pageW, 72, blue);
        // drawTableRow resizes this paint for table headers, so the brand size is set on each page.
        white.setTextSize(17f);
        canvas.drawText("DL", MARGIN, 31, white);
        canvas.drawText("D-Line Accounting", MARGIN + 34, 30, white);
        canvas.drawText(title, MARGIN + 34, 51, small);
        // This shares the body text paint, so it changes the size for the company lines and puts
        // the body size back afterwards. drawTableRow sets its own size on every call.
        float bodySize = text.getTextSize();
        text.setTextSize(8.5f);
        float y = 91;
        if (!c.name.isEmpty()) { canvas.drawText(trimToWidth(c.name, text, pageW - MARGIN * 2), MARGIN, y, text); y += 13; }
        if (!c.address.isEmpty()) { canvas.drawText(trimToWidth(c.address, text, pageW - MARGIN * 2), MARGIN, y, text); y += 13; }
        if (!c.gstin.isEmpty()) { canvas.drawText("GSTIN: " + c.gstin, MARGIN, y, text); y += 13; }
        canvas.drawText("Generated: " + generated, MARGIN, y, sub);
        canvas.drawLine(MARGIN, y + 7, pageW - MARGIN, y + 7, light);
        text.setTextSize(bodySize);
    }

    /**
     * Must run last for each page, because doc.finishPage ends the page and nothing more can be
     * drawn on it.
     */
    private static void finishPage(PdfDocument doc, PdfDocument.Page page, Canvas canvas, int pageW, int pageH,
                                   int pageNo, String footer, Paint sub, Paint light) {
        canvas.drawLine(MARGIN, pageH - 31, pageW - MARGIN, pageH - 31, light);
        // Squeeze the footer horizontally if it is wider than the printable area.
        float available = pageW - MARGIN * 2f;
        float width = sub.measureText(footer);
        // Only the x axis is scaled, around the footer's left start point. Portrait example: 539
        // available and 600 measured gives a factor of about 0.898. save and restore keep the
        // scale from touching the page number.
        float scale = width > available ? available / width : 1f;
        canvas.save();
        canvas.scale(scale, 1f, MARGIN, pageH - 16);
        canvas.drawText(footer, MARGIN, pageH - 16, sub);
        canvas.restore();
        String pageText = "Page " + pageNo;
        // The page number is right-aligned by subtracting its measured width from the right
        // margin.
        canvas.drawText(pageText, pageW - MARGIN - sub.measureText(pageText), pageH - 16, sub);
        doc.finishPage(page);
    }

    /**
     * Gives each header a relative weight, then scales the weights to fill the width. The checks
     * run in order and the first match wins, so "Ledger Balance" gets 1.3, not 0.95.
     */
    private static float[] columnWidths(String[] headers, float width) {
        float[] w = new float[headers.length];
        float total = 0;
        for (int i = 0; i < headers.length; i++) {
            String h = headers[i].toLowerCase(Locale.US);
            if (h.contains("product") || h.contains("details")) w[i] = 2.2f;
            else if (h.equals("hsn")) w[i] = 0.65f;
            else if (h.equals("qty")) w[i] = 0.8f;
            else if (h.equals("unit")) w[i] = 0.6f;
            else if (h.contains("rate")) w[i] = 0.9f;
            else if (h.contains("discount") || h.equals("gst")) w[i] = .95f;
            else if (h.contains("narration") || h.contains("particular")) w[i] = 1.65f;
            else if (h.contains("ledger")) w[i] = 1.3f;
            else if (h.contains("v.no") || h.contains("ref")) w[i] = 1.05f;
            else if (h.contains("date")) w[i] = .9f;
            else if (h.equals("dr/cr")) w[i] = .65f;
            else if (h.contains("debit") || h.contains("credit") || h.contains("balance")) w[i] = .95f;
            else if (h.contains("type")) w[i] = .85f;
            else w[i] = 1f;
            total += w[i];
        }
        // Portrait example: Date, Particulars, Debit and Credit weigh 0.9, 1.65, 0.95 and 0.95,
        // for a total of 4.45. Spread over 539 this gives about 109.0, 199.9, 115.1 and 115.1.
        for (int i = 0; i < w.length; i++) w[i] = width * w[i] / total;
        return w;
    }

    /**
     * The row height comes from its tallest wrapped cell. Text wraps inside the column minus 8
     * units of padding, but never narrower than 12. Cells beyond the known columns are ignored.
     */
    private static float measureTableRow(String[] cells, float[] widths, Paint textPaint, float size, float lineH) {
        int lines = 1;
        for (int i = 0; i < cells.length && i < widths.length; i++) {
            lines = Math.max(lines, wrap(cells[i], textPaint, Math.max(12, widths[i] - 8)).size());
        }
        // There are 4 units of padding above and below, so a three-line portrait cell needs 8 + 3
        // × 12 = 44.
        return 8 + lines * lineH;
    }

    private static float drawTableRow(Canvas canvas, String[] cells, float[] widths, float y, boolean header,
                                      boolean total, Paint blue, Paint zebra, Paint totalFill, Paint border,
                                      Paint text, Paint white, float size, float lineH) {
        return drawTableRow(canvas, cells, widths, y, header, total, blue, zebra, totalFill, border, text, white, size, lineH, 0);
    }

    private static float drawTableRow(Canvas canvas, String[] cells, float[] widths, float y, boolean header,
                                      boolean total, Paint blue, Paint zebra, Paint totalFill, Paint border,
                                      Paint text, Paint white, float size, float lineH, int row) {
        // Measures with the same paint that will draw, so the returned height matches the lines
        // placed.
        Paint p = header ? white : text;
        p.setTextSize(header ? size + 0.3f : size);
        float h = measureTableRow(cells, widths, p, size, lineH);
        float x = MARGIN;
        for (int i = 0; i < widths.length; i++) {
            // Each cell is filled first and then outlined; data rows alternate white and zebra, as
            // on screen. Cells missing from a short row are drawn as empty boxes, so the grid stays
            // complete.
            canvas.drawRect(x, y, x + widths[i], y + h, header ? blue : total ? totalFill : row % 2 == 1 ? zebra : white);
            canvas.drawRect(x, y, x + widths[i], y + h, border);
            ArrayList<String> wrapped = wrap(i < cells.length ? cells[i] : "", p, Math.max(12, widths[i] - 8));
            // Places the first baseline below the 5-unit top padding, about 0.82 of a line height
            // down, leaving room for the ascent.
            float yy = y + 5 + lineH * 0.82f;
            for (int j = 0; j < wrapped.size(); j++) canvas.drawText(wrapped.get(j), x + 4, yy + j * lineH, p);
            x += widths[i];
        }
        return h;
    }

    /**
     * For example, a count of 3 gives "Column 1", "Column 2", "Column 3".
     */
    private static String[] defaultHeader(int count) {
        String[] h = new String[count];
        for (int i = 0; i < count; i++) h[i] = "Column " + (i + 1);
        return h;
    }

    /**
     * At least one line is always counted, so blank text still takes one line height.
     */
    private static float measureText(String s, Paint p, float width, float lineH) {
        return Math.max(1, wrap(s, p, width).size()) * lineH;
    }

    /**
     * The text is drawn at y as its baseline, and the method returns the total height it used.
     */
    private static float drawTextBlock(Canvas canvas, String s, float x, float y, float width, Paint p, float lineH) {
        ArrayList<String> lines = wrap(s, p, width);
        for (String line : lines) { canvas.drawText(line, x, y, p); y += lineH; }
        return lines.size() * lineH;
    }

    // Word-wraps text to the given width; words wider than the width are split by character.
    private static ArrayList<String> wrap(String s, Paint p, float width) {
        ArrayList<String> lines = new ArrayList<>();
        // Null or blank text gives a single empty line, so callers always get at least one line.
        if (s == null || s.trim().isEmpty()) { lines.add(""); return lines; }
        String[] words = s.split("\\s+");
        StringBuilder cur = new StringBuilder();
        for (String w : words) {
            String test = cur.length() == 0 ? w : cur + " " + w;
            if (p.measureText(test) <= width) { cur.setLength(0); cur.append(test); }
            else {
                if (cur.length() > 0) lines.add(cur.toString());
                cur.setLength(0);
                if (p.measureText(w) <= width) cur.append(w);
                else {
                    StringBuilder part = new StringBuilder();
                    for (int i = 0; i < w.length(); i++) {
                        part.append(w.charAt(i));
                        // When adding a character overflows, that character is removed, the filled
                        // chunk is emitted, and a new chunk starts with the same character.
                        if (p.measureText(part.toString()) > width) {
                            part.setLength(part.length() - 1);
                            lines.add(part.toString());
                            part.setLength(0);
                            part.append(w.charAt(i));
                        }
                    }
                    // The leftover tail of a split word stays in cur, so the next word can join it
                    // on the same line.
                    cur.append(part);
                }
            }
        }
        if (cur.length() > 0) lines.add(cur.toString());
        return lines;
    }

    private static String trimToWidth(String s, Paint p, float width) {
        if (p.measureText(s) <= width) return s;
        StringBuilder b = new StringBuilder();
        // Characters are added only while the prefix plus "..." still fits, so the result
        // including the ellipsis stays within the width.
        for (int i = 0; i < s.length(); i++) { if (p.measureText(b.toString() + s.charAt(i) + "...") > width) break; b.append(s.charAt(i)); }
        return b + "...";
    }

    /**
     * Turns null into an empty string and trims the rest, so the company fields are never null.
     */
    private static String safe(String v) { return v == null ? "" : v.trim(); }

    public static void share(Context context, File file) {
        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException if the file lies outside the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share report PDF"));
    }

    /**
     * Fields default to empty strings, so drawPageHeader's isEmpty checks work even when no
     * company row was found.
     */
    private static final class Company { String name = "", address = "", gstin = ""; }
    /**
     * A text block sets only text. A row block sets cells, and header tells a column header apart
     * from a data row.
     */
    private static final class Block {
        String text; String[] cells; boolean header;
        static Block text(String all) { Block b = new Block(); b.text = all; return b; }
        static Block row(String[] values, boolean header) { Block b = new Block(); b.cells = values; b.header = header; return b; }
    }
}
