package alnodex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.freehep.graphicsio.PageConstants;
import org.freehep.graphicsio.pdf.PDFGraphics2D;

// In charge of the page view display and I/O
public class JPageView extends JComponent {
    /**
     * Page coordinates are hundredths of a millimetre. A 72-point side becomes 2540 units.
     */
    static final String WINDOW_TITLE = "Stroke Fanner";
    static final Color BG_COLOR = new Color(0.8f, 0.8f, 0.8f, 1.0f);
    static final Color PAGE_COLOR = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    static final Color BOUNDS_COLOR = new Color(0.6f, 0.6f, 1.0f, 1.0f);
    static final Stroke BOUNDS_STROKE = new BasicStroke(50);
    static final Color MARGINS_COLOR = new Color(0.3f, 0.3f, 1.0f, 1.0f);
    /**
     * Points to millimetres, 25.4/72 or about 0.3528.
     */
    static final float POINT_TO_MM = 1 / (72 / 25.4f);
    /**
     * Gap around and between the virtual pages, 10 mm in page units.
     */
    static final int PAGE_HSPACING = 1000;
    static final int PAGE_VSPACING = 1000;
    /**
     * Smallest printable margin in page units. It masks overflowing characters on screen and
     * offsets the PDF origin.
     */
    static final int MINIMUM_HMARGIN = Math.round(POINT_TO_MM * PageConstants.getMargins("Small").left * 100f);
    static final int MINIMUM_VMARGIN = Math.round(POINT_TO_MM * PageConstants.getMargins("Small").top * 100f);
    static final String[] PAGE_FORMATS = PageConstants.getSizeList();

    /**
     * Bounds of the CJK Unified Ideographs block. setCharacters drops anything outside them.
     */
    static final char unicodeRange0 = 0x4e00;
    static final char unicodeRange1 = 0x9fbb;

    final JFrame window;
    private final Dimension size = new Dimension();
    /**
     * Created in the initializer so that the controller already exists when the constructor's
     * setScale reads its mouse position.
     */
    private final JPageController controller = new JPageController(this);
    /**
     * May be null. The scale methods check it before using the viewport.
     */
    JScrollPane scrollpane;

    // This is kept equal to the characters on which is spreadCharacters displayed
    String addedCharacters = "";
    String filename = "strokeorder.pdf";        // PDF output file name

    int pageWidth;
    int pageHeight;
    String page = "A4";
    boolean landscape = false;
    int bitmap_width = 160;         // PNG output file width
    int bitmap_height = 36;          // PNG output file height
    /**
     * Screen pixels per page unit. At 21/1000, a page 21000 units wide is 441 pixels.
     */
    float view_scale = 21f / 1000;      // proportion of the virtual page displayed
    int pages = 1;             // how many pages

    // rendering options:
    // show/hide layout guides
    boolean showLayoutGuides = false;
    // show/hide stroke numbers
    boolean showNumbers = true;
    // show/hide characters that are not in the file
    boolean showAbsentCharacters = true;
    // horizontal margin
    int page_hmargin = PAGE_HSPACING;
    // vertical margin
    int page_vmargin = PAGE_VSPACING;
    // local character scale
    float character_scale = 2.2f;

    // utilities
    // The characters to be spreaded
    Vector<SpreadCharacter> spreadCharacters = new Vector<SpreadCharacter>();

    // constructor
    public JPageView(JFrame window) {
        this.window = window;
        // The page size must be known before setScale sizes the component.
        setPage(page, landscape);
        showNumbers(showNumbers);
        setScale(view_scale);

        setFocusable(true);

        // link the keyboard and mouse events to the JPageController
        addMouseListener(controller);
        addMouseMotionListener(controller);
        addMouseWheelListener(controller);
        addKeyListener(controller);
    }

    public Dimension getPreferredSize() {
        return size;
    }

    // set the new page type
    void setPage(String format, boolean landscape) {
        page = format;
        this.landscape = landscape;

        // Linear search, ignoring case. An unknown name falls back to the first listed format,
        // while page keeps the given name for the PDF export.
        int i = 0;
        do {
            if (PAGE_FORMATS[i].equalsIgnoreCase(page)) {
                break;
            }
        } while (++i < PAGE_FORMATS.length);
        if (i == PAGE_FORMATS.length) {
            i = 0;
        }

        Dimension dim = PageConstants.getSize(PAGE_FORMATS[i]);
        // Landscape swaps width and height.
        if (!landscape) {
            pageWidth = (int) Math.round(POINT_TO_MM * dim.getWidth() * 100);
            pageHeight = (int) Math.round(POINT_TO_MM * dim.getHeight() * 100);
        } else {
            pageWidth = (int) Math.round(POINT_TO_MM * dim.getHeight() * 100);
            pageHeight = (int) Math.round(POINT_TO_MM * dim.getWidth() * 100);
        }
    }

    // set the new viewport scale (zoom)
    public void setScale(float scale) {
        setScale(scale, true);
    }

    public void setScale(float scale, boolean recenter) {
        Point zoomOrigin = null;
        Point mouseLocation = null;

        JViewport viewport = scrollpane == null ? null : scrollpane.getViewport();

        // compute origin for zoom recenter
        if (recenter && viewport != null) {
            // Recentering keeps the page point under the mouse at the same spot in the viewport
            // after the zoom.
            mouseLocation = new Point(controller.mouseX, controller.mouseY);    // mouse location

            zoomOrigin = toLocal(mouseLocation);    // get the local point below the location
            mouseLocation = SwingUtilities.convertPoint(this, mouseLocation, viewport);  // mouse location relative to viewport
        }

        view_scale = scale;
        // Pages sit side by side with a PAGE_HSPACING gap before, between and after them, and one
        // page height plus a gap above and below. Example: two 21000-wide pages at 0.021 give
        // (42000 + 3000) × 0.021 = 945 pixels.
        size.setSize((int) ((pageWidth * pages + PAGE_HSPACING * (pages + 1)) * scale), (int) ((pageHeight + (PAGE_VSPACING * 2)) * scale));
        setSize(size);
        repaint();

        // recenter
        if (recenter && zoomOrigin != null) {
            Point newZoomOrigin = toGlobal(zoomOrigin); // get the new point location on the screen 
            newZoomOrigin = SwingUtilities.convertPoint(this, newZoomOrigin, viewport);   // get the new point location on the viewport

            // How far the zoomed point drifted from the mouse. Shifting the viewport by this puts
            // it back under the mouse.
            Point translate = new Point(newZoomOrigin.x - mouseLocation.x, newZoomOrigin.y - mouseLocation.y);  // the required delta for the viewport
            Point viewPosition = viewport.getViewPosition();
            viewport.setViewPosition(new Point(viewPosition.x + translate.x, viewPosition.y + translate.y));    // action!

            // The view moved under a still pointer, so the stored mouse position is re-expressed
            // in view coordinates.
            mouseLocation = SwingUtilities.convertPoint(viewport, mouseLocation, this);    // change again mouse location so that it is relative to getParent() again
            controller.mouseX = mouseLocation.x;
            controller.mouseY = mouseLocation.y;
        }
    }
    
    // set view scale so that a character spans bitmap_width pixels
    public void setPNGScale() {
        // A column is 1600 × character_scale units wide (see layoutCharacters). Example: 160 /
        // (1600 × 2.2) ≈ 0.0455 makes one column 160 pixels.
        setScale(1f * bitmap_width / SpreadCharacter.WIDTH / character_scale, false);
        
        JViewport viewport = scrollpane == null ? null : scrollpane.getViewport();

        // translate correctly the view
        if (viewport != null) {
            // Puts the first character slot at the viewport's top-left corner.
            Point zoomOrigin = new Point(pageX0(1) + page_hmargin, pageY0(1) + page_vmargin);
            zoomOrigin = toGlobal(zoomOrigin);
            viewport.setViewPosition(zoomOrigin);
        }
    }
    
    // create a vertically-fit view on the page
    public void setPageFitScale() {
        JViewport viewport = scrollpane == null ? null : scrollpane.getViewport();
        
        if (viewport != null) {
            // Fits the view's height, the page plus the gap above and below it, into the viewport height.
            setScale(1f * viewport.getHeight() / (pageHeight + 2 * PAGE_VSPACING), false);

            Point zoomOrigin = new Point(0,0);
            viewport.setViewPosition(zoomOrigin);
        }
    }

    // set the horizontal margin
    void setPageHorizontalMargin(int size) {
        page_hmargin = size;
        layoutCharacters();
        repaint();
    }

    // set the vertical margin
    void setPageVerticalMargin(int size) {
        page_vmargin = size;
        layoutCharacters();
        repaint();
    }

    // set the chinese characters list, keeping only CJK unified ideographs and skipping duplicates
    void setCharacters(String characters) {

        addedCharacters = "";
        spreadCharacters.clear();
        for (int i = 0; i < characters.length(); i++) {
            char c = characters.charAt(i);
            // Duplicates are found by searching the characters kept so far. Only single chars are
            // tested, so characters outside the basic plane never pass.
            if ((c >= unicodeRange0) && (c <= unicodeRange1) && !addedCharacters.contains(new String(new char[]{c}))) {
                SpreadCharacter sc = new SpreadCharacter(c);

                addedCharacters += new String(new char[]{c});   // for read-back in the text field
                spreadCharacters.add(sc);
            }
        }

        layoutCharacters();
        // Numbers are list indices, so they are reassigned after the list changes.
        showNumbers(showNumbers);
        repaint();
    }

    String getCharacters() {
        return addedCharacters;
    }

    // show/hide missing characters
    void showAbsentCharacters(boolean show) {
        showAbsentCharacters = show;
        layoutCharacters();
        repaint();
    }

    // utility function: layout the characters into a series of rows starting at top and a series
    // of columns of rows covering the whole list, when the column is full go to the next page
    void layoutCharacters() {
        // Fills columns top to bottom, then moves right, then on to the next page.
        int x = pageX0(1) + page_hmargin;
        int y = pageY0(1) + page_vmargin;

        int page = pages = 1;
        for (int i = 0; i < spreadCharacters.size(); i++) {
            SpreadCharacter sc = spreadCharacters.elementAt(i);
            // Hidden characters do not take up a slot.
            if (sc.isEmpty() && !showAbsentCharacters) // unknown character, don't display
            {
                sc.visible = false;
            } // ok
            else {
                sc.visible = true;
                // Set before placing, so pages ends as the page of the last visible character. An
                // empty list gives one page.
                pages = page;
                sc.setLocation(x, y, character_scale, page);
                // Rows are 360 × character_scale tall, 792 units at the default 2.2. Columns are
                // 3520 wide.
                y += SpreadCharacter.HEIGHT * character_scale;

                // Wraps when the next character would cross the bottom margin.
                if ((y + (SpreadCharacter.HEIGHT * character_scale)) > (pageY0(page) + pageHeight - page_vmargin)) { // carriage return
                    y = pageY0(page) + page_vmargin;
                    x += SpreadCharacter.WIDTH * character_scale;
                    if ((x + (SpreadCharacter.WIDTH * character_scale)) > (pageX0(page) + pageWidth - page_hmargin)) {
                        // turn the page over
                        page++;
                        x = pageX0(page) + page_hmargin;
                        y = pageY0(page) + page_vmargin;
                    }
                }
            }
        }
        // The page count may have changed, so the component size is recomputed.
        setScale(view_scale);	// refresh size, and preserve view
        window.setTitle(WINDOW_TITLE + " - " + pages + (pages == 1 ? " page" : " pages"));
    }

    int pageX0(int page) {
        // Pages are laid out horizontally. Page 2 starts at 2 × PAGE_HSPACING + pageWidth.
        return ((page - 1) * (pageWidth + PAGE_HSPACING)) + PAGE_HSPACING;
    }

    int pageY0(int page) {
        // Every page has the same top.
        return PAGE_VSPACING;
    }

    // show/hide the stroke number of strokes
    public void showNumbers(boolean show) {
        showNumbers = show;
        for (int i = 0; i < spreadCharacters.size(); i++) {
            SpreadCharacter sc = spreadCharacters.elementAt(i);
            // Numbers count hidden characters too.
            sc.setNumber(showNumbers ? i : -1);
        }
    }

    // GUI: method to display the whole images panel container (all the previous methods are utilities)
    public void paint(Graphics g1) {
        g1.setColor(BG_COLOR);
        g1.fillRect(0, 0, getWidth(), getHeight());   // background

        Graphics2D g = (Graphics2D) g1;   // 2D version

        // set graphics engine modes
        RenderingHints oldHints = g.getRenderingHints();
        AffineTransform oldTransf = g.getTransform();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // do scaling
        g.scale(view_scale, view_scale);

        // display virtual pages
        for (int i = 1; i <= pages; i++) {
            g.setColor(PAGE_COLOR);
            g.fillRect(pageX0(i), pageY0(i), pageWidth, pageHeight); // virtual page
        }

        // draw the characters
        paintCharacters(g, true);

        // draw the virtual margins of the pages to hide out-of-page characters
        for (int i = 1; i <= pages; i++) {
            g.setColor(PAGE_COLOR);
            g.fillRect(pageX0(i), pageY0(i), MINIMUM_HMARGIN, pageHeight); // left page margin
            g.fillRect(pageX0(i) + pageWidth - MINIMUM_HMARGIN, pageY0(i), MINIMUM_HMARGIN, pageHeight); // right page margin
            g.fillRect(pageX0(i), pageY0(i), pageWidth, MINIMUM_VMARGIN);     // upper page margin
            g.fillRect(pageX0(i), pageY0(i) + pageHeight - MINIMUM_VMARGIN, pageWidth, MINIMUM_VMARGIN);     // lower page margin
        }

        // display layout guides
        if (showLayoutGuides) {
            // The width is divided by the scale so lines stay one pixel wide on screen.
            Stroke stroke1 = new BasicStroke(1.0f / view_scale);
            g.setStroke(stroke1);
            for (int i = 1; i <= pages; i++) {
                // Red means the margin is below the printable minimum.
                if (page_hmargin >= MINIMUM_HMARGIN) {
                    g.setColor(MARGINS_COLOR);
                } else {
                    g.setColor(Color.red);
                }
                g.drawLine(pageX0(i) + page_hmargin, pageY0(i), pageX0(i) + page_hmargin, pageY0(i) + pageHeight);
                g.drawLine(pageX0(i) + pageWidth - page_hmargin, pageY0(i), pageX0(i) + pageWidth - page_hmargin, pageY0(i) + pageHeight);

                if (page_vmargin >= MINIMUM_VMARGIN) {
                    g.setColor(MARGINS_COLOR);
                } else {
                    g.setColor(Color.red);
                }
                g.drawLine(pageX0(i), pageY0(i) + page_vmargin, pageX0(i) + pageWidth, pageY0(i) + page_vmargin);
                g.drawLine(pageX0(i), pageY0(i) + pageHeight - page_vmargin, pageX0(i) + pageWidth, pageY0(i) + pageHeight - page_vmargin);
            }
        }

        // restore graphics engine
        g.setRenderingHints(oldHints);
        g.setTransform(oldTransf);
    }

    // compose each page for PDF printing
    public void paintPage(Graphics2D g, int page) {
        // translate the page
        AffineTransform oldt = g.getTransform();
        // The page's printable top-left corner lands on the PDF origin. The PDF page excludes the
        // minimum margins (see exportPDF).
        g.translate(-pageX0(page), -pageY0(page));

        // compensate for page margins
        g.translate(-MINIMUM_HMARGIN, -MINIMUM_VMARGIN);

        // No clip culling for export: every visible character is drawn.
        paintCharacters(g, false);

        // restore transform
        g.setTransform(oldt);
    }

    // draw the characters on the graphics area
    public void paintCharacters(Graphics2D g, boolean optimize) {
        Stroke stroke1 = new BasicStroke(1.0f / view_scale);
        Rectangle clip = g.getClipBounds();
        for (int i = 0; i < spreadCharacters.size(); i++) {
            SpreadCharacter sc = spreadCharacters.elementAt(i);
            if (!sc.visible) {
                continue;
            }

            Rectangle b = sc.getGlobalBounds();
            // Culling only skips characters outside the current repaint area.
            if (optimize && !clip.intersects(b)) {
                continue;
            }

            if (showLayoutGuides) {
                g.setColor(BOUNDS_COLOR);
                g.setStroke(stroke1);
                g.draw(b);
            }
            // Each character paints on its own copy: the PDF writer restores a saved transform
            // wrongly, which would move every later character off the page.
            Graphics2D gc = (Graphics2D) g.create();
            sc.paint(gc);
            gc.dispose();
        }
    }

    // utilities: transform global to page coordinates
    Point toLocal(Point p) {
        // The cast truncates toward zero.
        return new Point((int) (p.x / view_scale), (int) (p.y / view_scale));
    }

    // transform page to global coordinates
    Point toGlobal(Point p) {
        return new Point((int) (p.x * view_scale), (int) (p.y * view_scale));
    }

    Rectangle toGlobal(Rectangle r) {
        // The +1 keeps truncation from shrinking the area. Example: width 1000 at 0.021 gives 21.0
        // + 1 = 22 pixels.
        return new Rectangle((int) (r.x * view_scale), (int) (r.y * view_scale), (int) (r.width * view_scale + 1.0f), (int) (r.height * view_scale + 1.0f));
    }

    Rectangle toLocal(Rectangle r) {
        return new Rectangle((int) (r.x / view_scale), (int) (r.y / view_scale), (int) (r.width / view_scale + 1.0f), (int) (r.height / view_scale + 1.0f));
    }

    // find which character is located below, or null if none
    SpreadCharacter pickLocal(Point p) {
        for (int i = 0; i < spreadCharacters.size(); i++) {
            SpreadCharacter sc = spreadCharacters.elementAt(i);

            // Bounds are in page units, like p. Hidden characters keep stale bounds and are
            // skipped. When bounds overlap, the first character in the list wins.
            if (sc.visible && sc.getGlobalBounds().contains(p)) {
                return sc;
            }
        }
        return null;
    }

    // export to PDF
    public void exportPDF() {
        Utils.beginLongComputation(window);	// to signify that it can take some time

        try {
            JFileChooser fc = new JFileChooser(new File(filename));
            fc.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    if (!f.isDirectory() && !f.getAbsolutePath().endsWith("pdf") && !f.getAbsolutePath().endsWith("PDF")) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public String getDescription() {
                    return "PDF Files";
                }
            });
            if (fc.showDialog(this, "Export") != JFileChooser.APPROVE_OPTION) {
                Utils.endLongComputation(window);	// nothing to export
                return;
            }
            filename = fc.getSelectedFile().getAbsolutePath();

            // compose high-level graphics properties
            Properties p = new Properties();

            // page format and orientation
            p.setProperty(PDFGraphics2D.ORIENTATION, landscape ? "Landscape" : "Portrait");
            p.setProperty(PDFGraphics2D.PAGE_SIZE, this.page);
            p.setProperty(PDFGraphics2D.FIT_TO_PAGE, "false");

            // The printable area in page units: the page minus the minimum margin on each side.
            Dimension viewNativeDimension = new Dimension(pageWidth - MINIMUM_HMARGIN * 2, pageHeight - MINIMUM_VMARGIN * 2);
            PDFGraphics2D g = new PDFGraphics2D(new File(filename), viewNativeDimension);

            // apply all properties and generate multiple pages
            g.setProperties(p);
            g.setMultiPage(true);
            g.startExport();

            for (int page = 1; page <= pages; page++) {
                g.openPage(viewNativeDimension, "Page " + page);
                paintPage(g, page);
                g.closePage();
            }

            g.endExport();

            Utils.endLongComputation(window);	// to signify it is finished
        } catch (Exception ex) {
            ex.printStackTrace();
            // The busy state is ended on the failure path as well.
            Utils.endLongComputation(window);	// in case of an exception
            JOptionPane.showMessageDialog(this, "The PDF could not be written:\n" + ex, "Export PDF", JOptionPane.ERROR_MESSAGE);
        }
    }
}
