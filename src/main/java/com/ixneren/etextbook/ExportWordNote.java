/*
 * Writes a list of notes into a Word document through the com.syterel.office library and saves it
 * to the given path. Each note becomes one paragraph followed by an empty spacer paragraph.
 * Screenshot notes embed an anchored image loaded from the screenshot folder on external storage;
 * other notes become text prefixed with a content label, and a non-empty annotation is appended
 * with its own label.
 */
package com.ixneren.etextbook;

import android.os.Environment;

import com.ixneren.etextbook.model.NoteInfo;
import com.syterel.office.Unit;
import com.syterel.office.UnitType;
import com.syterel.office.drawing.Extents;
import com.syterel.office.drawing.Offset;
import com.syterel.office.drawing.Picture;
import com.syterel.office.drawing.PresetGeometry;
import com.syterel.office.drawing.ShapeType;
import com.syterel.office.drawing.Transform2D;
import com.syterel.office.word.DrawingObject;
import com.syterel.office.word.Paragraph;
import com.syterel.office.word.Run;
import com.syterel.office.word.WordDocument;
import com.syterel.office.word.drawing.Anchor;
import com.syterel.office.word.drawing.DrawingObjectSize;
import com.syterel.office.word.drawing.HorizontalPositioning;
import com.syterel.office.word.drawing.HorizontalRelativePositioning;
import com.syterel.office.word.drawing.SimplePositioningCoordinates;
import com.syterel.office.word.drawing.VerticalPositioning;
import com.syterel.office.word.drawing.VerticalRelativePositioning;
import com.syterel.office.word.drawing.WrapSquare;
import com.syterel.office.word.drawing.WrapText;

import java.io.IOException;
import java.util.List;

public class ExportWordNote {

	public void exportNote (List<NoteInfo> list, String exportFile) throws IOException {
		WordDocument wd = new WordDocument();
		// An empty list still saves a document with an empty body; an IOException from an image or
		// the save stops the export.
		for (NoteInfo noteItem : list) {
			Paragraph noteParagraph = createNoteItem(noteItem);
			wd.getBody().add(noteParagraph);
			wd.getBody().add(new Paragraph());
		}
		wd.save(exportFile);
	}
	
	private Paragraph createNoteItem (NoteInfo noteItem) throws IOException {
		Paragraph p = new Paragraph();
		
		Run r = new Run();
		
		// The note type code decides the branch: for screenshot notes the content holds the image
		// file name rather than text.
		if (NoteInfo.NoteType.NoteScreen.getCode() == noteItem.getNoteType()) {
			DrawingObject dr = getScreenNote(noteItem.getContent());
			r.add(dr);
		} else {
			r.addText("内容：" + noteItem.getContent());
		}
		
		// Annotation text goes into the same run right after the content, with no separator
		// between them.
		if (noteItem.getNotePostil() != null && !noteItem.getNotePostil().isEmpty()) {
			r.addText("批注：" + noteItem.getNotePostil());
		}
		
		p.add(r);
		return p;
	}
	
	
	private DrawingObject getScreenNote (String screenshotName) throws IOException {
		// Resolves the screenshot by file name under the external storage directory; a missing
		// file surfaces as IOException from here.
		Picture p = new Picture(Environment.getExternalStorageDirectory().getPath()
				+ "/com.ixneren.etextbook/screenshot/" + screenshotName);
		
		// Every image is sized 640 by 480 pixels whatever its real dimensions, with zero offset in
		// its transform.
		Unit width = new Unit(640.0, UnitType.PIXEL);
		Unit height = new Unit(480.0, UnitType.PIXEL);
		Offset off = new Offset(0L, 0L);
		Extents ext = new Extents(width, height);
		p.getShapeProperties().setPresetGeometry(new PresetGeometry(ShapeType.RECTANGLE));
		p.getShapeProperties().setTransform2D(new Transform2D(off, ext));
		p.setID("1");
		p.setName("image.jpg");
		
		Anchor anchor = new Anchor(p);
		anchor.setSize(new DrawingObjectSize(width, height));
		anchor.setID("1");
		anchor.setName("Picture 1");
		anchor.setDescription("image.jpg");
		// Text wraps on both sides of the image; it sits at the column's left edge and one inch
		// below the top of its paragraph.
		anchor.setWrapType(new WrapSquare(WrapText.BOTH_SIDES));
		anchor.setSimplePositioningCoordinates(new SimplePositioningCoordinates(0L, 0L));
		HorizontalPositioning horizontalPositioning = new HorizontalPositioning (
				HorizontalRelativePositioning.COLUMN, 0L);
		anchor.setHorizontalPositioning(horizontalPositioning);
		Unit verticalOffset = new Unit(1.0, UnitType.INCH);
		VerticalPositioning verticalPositioning = new VerticalPositioning(
				VerticalRelativePositioning.PARAGRAPH, verticalOffset);
		anchor.setVerticalPositioning(verticalPositioning);
		
		return new DrawingObject(anchor);
		
	}
}
