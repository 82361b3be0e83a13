/*
 * Stand-in for the native PDF renderer binding (MuPDF's JNI library, which cannot be had here).
 * It hands on to Apache PDFBox: page count and sizes, drawing a page into a Bitmap, page text as
 * blocks, lines, spans and characters, search, outline and links. Page units are PDF points with
 * the origin at the top left of the page.
 */
package com.ixneren.etextbook.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MuPDFCore {
	// PDFBox logs a warning for every standard font it replaces with one the machine has.
	private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");
	static {
		PDFBOX_LOG.setLevel(Level.SEVERE);
	}

	private final PDDocument mDocument;
	private final PDFRenderer mRenderer;
	private final SparseArray<TextChar[][][][]> mText = new SparseArray<TextChar[][][][]>();

	public MuPDFCore(Context context, String filename) throws IOException {
		mDocument = PDDocument.load(new File(filename));
		mRenderer = new PDFRenderer(mDocument);
	}

	public synchronized int countPages() {
		return mDocument.getNumberOfPages();
	}

	public synchronized PointF getPageSize(int page) {
		PDPage p = mDocument.getPage(page);
		PDRectangle box = p.getCropBox();
		return p.getRotation() % 180 == 0 ? new PointF(box.getWidth(), box.getHeight())
				: new PointF(box.getHeight(), box.getWidth());
	}

	/** Draws the whole page scaled to the given width; once the document is closed, nothing. */
	public synchronized Bitmap drawPage(int page, int width) {
		if (mDocument.getDocument().isClosed())
			return null;
		try {
			BufferedImage image = mRenderer.renderImage(page, width / getPageSize(page).x, ImageType.RGB);
			int w = image.getWidth(), h = image.getHeight();
			int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The page's text as one block of lines; each line holds its words as spans. */
	public synchronized TextChar[][][][] textLines(int page) {
		TextChar[][][][] text = mText.get(page);
		if (text == null) {
			final List<TextChar[][]> lines = new ArrayList<TextChar[][]>();
			final List<TextChar[]> spans = new ArrayList<TextChar[]>();
			try {
				PDFTextStripper stripper = new PDFTextStripper() {
					@Override
					protected void writeString(String s, List<TextPosition> positions) {
						List<TextChar> span = new ArrayList<TextChar>();
						for (TextPosition tp : positions) {
							String u = tp.getUnicode();
							// A text position that maps to several characters (a ligature such as
							// "fi") is split into equal-width boxes, unlike MuPDF, which gives
							// each character its own box from the glyph metrics.
							float w = tp.getWidthDirAdj() / u.length();
							for (int i = 0; i < u.length(); i++) {
								float x = tp.getXDirAdj() + w * i;
								span.add(new TextChar(x, tp.getYDirAdj() - tp.getHeightDir(), x + w, tp.getYDirAdj(), u.charAt(i)));
							}
						}
						spans.add(span.toArray(new TextChar[span.size()]));
					}

					@Override
					protected void writeLineSeparator() {
						lines.add(spans.toArray(new TextChar[spans.size()][]));
						spans.clear();
					}
				};
				stripper.setSortByPosition(true);
				stripper.setStartPage(page + 1);
				stripper.setEndPage(page + 1);
				stripper.getText(mDocument);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (!spans.isEmpty())
				lines.add(spans.toArray(new TextChar[spans.size()][]));
			// Every line of the page goes into a single block, whereas MuPDF's own text extraction
			// splits a page into several blocks by layout, so callers that walk blocks see only
			// one here.
			text = new TextChar[][][][] { lines.toArray(new TextChar[lines.size()][][]) };
			mText.put(page, text);
		}
		return text;
	}

	/** Boxes of each occurrence of the text on the page, ignoring case, one per line it covers. */
	public synchronized RectF[] searchPage(int page, String text) {
		List<RectF> hits = new ArrayList<RectF>();
		String key = text.toLowerCase(Locale.ROOT);
		for (TextChar[][][] block : textLines(page)) {
			for (TextChar[][] line : block) {
				List<TextChar> chars = new ArrayList<TextChar>();
				StringBuilder sb = new StringBuilder();
				for (TextChar[] span : line)
					for (TextChar tc : span) {
						chars.add(tc);
						sb.append(tc.c);
					}
				String s = sb.toString().toLowerCase(Locale.ROOT);
				for (int i = s.indexOf(key); i >= 0 && key.length() > 0; i = s.indexOf(key, i + key.length())) {
					RectF box = new RectF(chars.get(i));
					for (int k = i + 1; k < i + key.length(); k++)
						box.union(chars.get(k));
					hits.add(box);
				}
			}
		}
		return hits.toArray(new RectF[hits.size()]);
	}

	/** The outline with 0-based pages, depth first; null when the document has none. */
	public synchronized OutlineItem[] getOutline() {
		PDDocumentOutline outline = mDocument.getDocumentCatalog().getDocumentOutline();
		if (outline == null)
			return null;
		List<OutlineItem> items = new ArrayList<OutlineItem>();
		try {
			addOutline(items, outline, 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return items.toArray(new OutlineItem[items.size()]);
	}

	private void addOutline(List<OutlineItem> items, PDOutlineNode node, int level) throws IOException {
		for (PDOutlineItem item : node.children()) {
			PDPage page = item.findDestinationPage(mDocument);
			items.add(new OutlineItem(level, item.getTitle(), page == null ? -1 : mDocument.getPages().indexOf(page)));
			addOutline(items, item, level + 1);
		}
	}

	public synchronized LinkInfo[] getPageLinks(int page) {
		List<LinkInfo> links = new ArrayList<LinkInfo>();
		try {
			PDPage p = mDocument.getPage(page);
			PDRectangle box = p.getCropBox();
			for (PDAnnotation annotation : p.getAnnotations()) {
				if (!(annotation instanceof PDAnnotationLink))
					continue;
				PDAnnotationLink link = (PDAnnotationLink) annotation;
				PDRectangle r = link.getRectangle();
				float l = r.getLowerLeftX() - box.getLowerLeftX(), t = box.getUpperRightY() - r.getUpperRightY();
				float right = l + r.getWidth(), b = t + r.getHeight();
				PDAction action = link.getAction();
				PDDestination dest = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
				if (action instanceof PDActionURI) {
					links.add(new LinkInfoExternal(l, t, right, b, ((PDActionURI) action).getURI()));
				} else if (action instanceof PDActionRemoteGoTo) {
					PDFileSpecification file = ((PDActionRemoteGoTo) action).getFile();
					if (file != null)
						links.add(new LinkInfoRemote(l, t, right, b, file.getFile()));
				} else if (dest != null) {
					PDPageDestination pageDest = dest instanceof PDNamedDestination
							? mDocument.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest)
							: dest instanceof PDPageDestination ? (PDPageDestination) dest : null;
					int target = pageDest == null ? -1 : pageDest.retrievePageNumber();
					if (target >= 0)
						links.add(new LinkInfoInternal(l, t, right, b, target));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return links.toArray(new LinkInfo[links.size()]);
	}

	public synchronized void onDestroy() {
		try {
			mDocument.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
