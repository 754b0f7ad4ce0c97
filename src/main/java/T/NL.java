/*
 * Moves a worksheet's drawing-related content between an Open XML package and the sheet model. On
 * reading, it loads comments, VML shapes, DrawingML anchors holding pictures, charts and shapes,
 * and table parts. On writing, it emits the matching drawing, VML, comments and table parts. Each
 * entry point stores the sheet or package it works on in fields, and the anchor parsers reuse one
 * shared anchor and one offset object, resetting them for each anchor. Part names come from
 * counter-based Generate methods, and the drawing serializers read back the latest drawing name;
 * charts and images held in tables keyed by relation id are flushed, together with the drawing's
 * relations, after the drawing XML.
 */
package T;

import app.shape.HeaderFooterShapes;
import app.shape.ChartXmlReader;
import app.shape.ComboBoxShape;
import app.shape.DropVmlSerializer;
import app.shape.FormShapeCollection;
import app.shape.NoteShapeWriter;
import app.shape.TextBoxWriter;
import app.shape.ValueRange;
import app.shape.VmlShapeParser;
import app.shape.Worksheet;
import app.core.LockableGroup;

import FI.D_2;

import P.OI;
import P.PI;
import P.ZZ;

import app.graphics.PictureImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NL {
    /**
     * Director passed in at construction; SerializeVmlDrawings casts it to IM to reach its F map,
     * so that cast has to hold whenever VML drawings are written.
     */
    protected TL xlsxDirector;

    /**
     * Offsets read from the from and to anchor points, reused for every anchor; parseAnchor and
     * parseAbsoluteAnchor reset it first so values from the previous anchor do not carry over into
     * the next shape.
     */
    private P.QZ rectOffset = new P.QZ();
    /**
     * Anchor shared by the anchor parsers and loadPicture: it is cleared at the start of each
     * anchor, filled with cell positions and sizes, then handed to the newly created shape.
     */
    private UC clientAnchor = new UC();

    /**
     * Sheet of the current Parse or Serialize call; each entry point that takes a sheet stores it
     * here before the private helpers run, and findCommentShape, loadPicture and the anchor
     * parsers read it.
     */
    private CZ sheet;

    D_2 chartRelations;
    /**
     * Relations of the drawing part being written; writeChartParts and writeImageParts look up
     * their targets here by id, and writeDrawingRelations writes and then empties it.
     */
    D_2 drawingRelations;
    /**
     * Package being written; it is set at the start of each Serialize method and read by
     * GeneratePicturesName, the part writers and the relation writers, so those only work once a
     * Serialize method has set it.
     */
    FI.G_2 packageFile;
    String unusedText;
    /**
     * Counter behind GenerateDrawingsName; its current value is also the key the drawing
     * serializers use to find the name of the part they write.
     */
    int drawingCount;
    int unusedCount;
    /**
     * Maps the counter value as a string, such as "1", to the generated part name, such as
     * "xl/drawings/drawing1.xml".
     */
    private Hashtable drawingPartNames = new Hashtable();
    String unusedString;
    /**
     * Counter and name table for VML parts, kept the same way as the drawing counter and
     * drawingPartNames.
     */
    int vmlCount;
    private Hashtable vmlNames = new Hashtable();
    /**
     * Counter and name table for image parts, advanced by GeneratePicturesName.
     */
    int imageCount;
    private Hashtable imageNames = new Hashtable();
    String unusedString2;
    /**
     * Counter and name table for table parts, advanced by GeneratetablePartsName.
     */
    int tableCount;
    private Hashtable tableNames = new Hashtable();

    /**
     * Images for the current drawing, keyed by relation id; writeImageParts writes each to the
     * target of the same id in drawingRelations and then empties the table.
     */
    Hashtable imageStreams = new Hashtable();
    /**
     * Chart XML held in StringWriters keyed by relation id, written out and cleared by
     * writeChartParts in the same way as the images.
     */
    Hashtable chartWriters = new Hashtable();

    /**
     * Lookup read by parseShapes: the key is a shape's type reference without its first character,
     * and the value is compared with "202", "201" and "75" to choose a parser. It is public, and
     * this object is handed to each ParseShapeType call.
     */
    public Hashtable shapeTypeIds = new Hashtable();
    /**
     * Author name to id string for one comments part: SerializeCommentNotes clears it,
     * writeAuthors fills it and writeCommentList reads it, so it only holds authors of the part
     * being written.
     */
    Hashtable commentAuthorIds = new Hashtable();
    /**
     * Counter behind GenerateCommentsName; it only grows for the life of this instance.
     */
    int commentCount;

    /**
     * Both relation sets start empty; writeDrawingRelations empties drawingRelations after each
     * drawing it writes, so one instance can write the drawings of several sheets in turn.
     */
    public NL(TL director) {
        xlsxDirector = director;
        chartRelations = new D_2();

        drawingRelations = new D_2();
    }

    public TL getXlsxDirector() {
        return xlsxDirector;
    }

    /**
     * Resolves the comments path against xl/worksheets/, reads the author list, then attaches
     * every comment to its note shape. Any failure, including a missing part, is printed and
     * swallowed, so the sheet keeps the comments applied before the error.
     */
    public void ParseComments(FI.G_2 part, CZ sheet, String path, WorkbookReader reader) {
        this.sheet = sheet;

        String folder = "/xl/";

        String startName = "";
        folder = WorkbookReader.CombinePath("xl/worksheets/", path);
        try {
            // Parts are fetched by an absolute name, so a slash is put in front of the combined
            // path.
            Document commentsDoc = FI.J_2.parseXML(part.GetPart("/" + folder));
            Element commentsRoot = commentsDoc.getDocumentElement();
            // Authors are read before the comments because each comment refers to an author by its
            // position in this list.
            ArrayList authors = readAuthors(commentsRoot);

            Element commentList = FI.J_2.getChildNodeByTagName(commentsRoot, "commentList");

            addComments(commentList, authors, reader);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each comment element, selects its ref on the sheet to learn its row and column, finds
     * the note shape at that cell, sets the author and rebuilds the text from the rich-text runs.
     * The note shape has to be in the drawing already, because it is looked up rather than created
     * here.
     */
    private void addComments(Element parent, ArrayList authors, WorkbookReader reader) throws app.core.ResourceException {
        NodeList comments = FI.J_2.getChildNodesByTagName(parent, "comment");
        for (int i = 0; i < comments.getLength(); i++) {
            Element comment = (Element) comments.item(i);
            String ref = FI.J_2.getAttribute(comment, "ref");
            // The selection is set so that getRow and getCol, read on the next line, give the cell
            // of this comment, for example the cell of ref "B3".
            sheet.setSelection(ref);
            app.graphics.AutoShapeImpl commentShape = findCommentShape(sheet.getRow(), sheet.getCol());
            // authorId is a zero-based index into the authors list in document order; authorId "1"
            // picks the second author element.
            commentShape.setAuthor((String) authors.get(Integer.parseInt(FI.J_2.getAttribute(comment, "authorId"))));
            OI mfText = commentShape.m_ct.getMFText();

            Element textElement = FI.J_2.getChildNodeByTagName(comment, "text");
            NodeList runs = FI.J_2.getChildNodesByTagName(textElement, "r");
            int runCount = runs.getLength();
            // Text is appended to the shape's character buffer, and each run records its start
            // position as the buffer length just before its own text is added.
            CI.R_2 buffer = mfText.getCharBuffer();
            P.II_2[] runArray = new P.II_2[runCount];
            for (int j = 0; j < runs.getLength(); j++) {
                runArray[j] = new P.II_2();
                Element run = (Element) runs.item(j);
                Element rPr = FI.J_2.getChildNodeByTagName(run, "rPr");
                P.T_2 font = new P.T_2((LockableGroup) null);
                reader.readFontProperties(rPr, font);
                ((UI) sheet.getBook()).I(font);
                runArray[j].m_font = font;
                // With runs "Hi " and "there" on an empty buffer the recorded positions are 0 and
                // 3, the same positions writeCommentText later uses to split the text back into
                // runs.
                runArray[j].m_iPos = buffer.length();
                buffer.append(FI.J_2.getValue(FI.J_2.getChildNodeByTagName(run, "t")));
            }

            // The run array replaces the text's runs in one step, after every run has been read.
            PI runs2 = new PI(runArray);
            mfText.setRuns(runs2);
        }
    }

    /**
     * Linear search of the sheet's drawing for an AutoShapeImpl with m_eShape 4 at the given row
     * and column; the first match is returned, and null when nothing matches.
     */
    private app.graphics.AutoShapeImpl findCommentShape(int row, int col) {
        FormShapeCollection drawing = sheet.sheetImpl().getDrawingImpl();
        int shapeCount = drawing.getShapeCount();
        for (int i = 0; i < shapeCount; i++) {
            S.DB shape = drawing.getShapeImpl(i);
            if (!(shape instanceof app.graphics.AutoShapeImpl) || shape.m_eShape != 4) {
                continue;
            }
            short curRow = ((app.graphics.AutoShapeImpl) shape).getRow();
            short curCol = ((app.graphics.AutoShapeImpl) shape).getCol();
            if (row == curRow && col == curCol) {
                return (app.graphics.AutoShapeImpl) shape;
            }
        }
        return null;

    }

    /**
     * Collects the text of every author element under authors, in document order, so list
     * positions equal the authorId values used by the comments.
     */
    private ArrayList readAuthors(Element parent) {
        ArrayList authors = new ArrayList();
        Element authorsList = FI.J_2.getChildNodeByTagName(parent, "authors");
        NodeList authorsNodes = FI.J_2.getChildNodesByTagName(authorsList, "author");
        for (int i = 0; i < authorsNodes.getLength(); i++) {
            authors.add(FI.J_2.getValue((Element) authorsNodes.item(i)));
        }

        return authors;
    }

    /**
     * Reads the VML part's relationships as id to target-and-type entries, then parses shape types
     * before shapes, because parseShapes picks each shape's parser from shapeTypeIds and the type
     * parsers are given this object. Errors are printed and swallowed.
     */
    public void ParseVmlShapes(FI.G_2 part, CZ sheet, String path) {
        this.sheet = sheet;

        String startName = "";
        String folder = WorkbookReader.CombinePath("xl/worksheets/", path);
        try {
            String relPath = WorkbookReader.GetCorrespondingRelations(folder);
            Hashtable relationships = readRelationshipParts(part, "/" + relPath);
            Document shapesDoc = FI.J_2.parseXML(part.GetPart("/" + folder));
            Element shapesRoot = shapesDoc.getDocumentElement();
            parseShapeTypes(shapesRoot);
            parseShapes(part, shapesRoot, relationships);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each v:shape is dispatched by the value its type maps to in shapeTypeIds: "202" to HB, "201"
     * to IL with the relationships, "75" to VmlShapeParser with the package and relationships.
     * Shapes whose type is absent from the map, or maps to any other value, are skipped.
     */
    private void parseShapes(FI.G_2 part, Element shapesRoot, Hashtable relationships) throws CI.D_2 {
        NodeList shapes = FI.J_2.getChildNodesByTagName(shapesRoot, "v:shape");
        for (int i = 0; i < shapes.getLength(); i++) {
            Element shape = (Element) shapes.item(i);
            Worksheet sheetImpl = sheet.sheetImpl();
            String shapeTypeAtt = FI.J_2.getAttribute(shape, "type");
            // The type attribute's first character is dropped before the lookup, so "#_x0000_t201"
            // is looked up as "_x0000_t201".
            shapeTypeAtt = shapeTypeAtt.substring(1);
            String shapeId = (String) shapeTypeIds.get(shapeTypeAtt);
            if (shapeId == null) continue;
            if (shapeId.equalsIgnoreCase("202")) {
                HB lblShape = new HB();
                lblShape.ParseShape(shape, sheetImpl);
                continue;
            }
            if (shapeId.equalsIgnoreCase("201")) {
                IL chkShape = new IL();
                chkShape.ParseShape(shape, sheetImpl, relationships);

                continue;
            }
            if (shapeId.equalsIgnoreCase("75")) {
                VmlShapeParser picShape = new VmlShapeParser();
                picShape.ParseShape(part, shape, sheetImpl, relationships);

                continue;
            }
        }
    }

    /**
     * Each v:shapetype whose o:spt is "202", "201" or "75", compared ignoring case, goes to the
     * matching parser together with this object; shape types without o:spt or with another value
     * are ignored.
     */
    private void parseShapeTypes(Element shapesRoot) throws CI.D_2 {
        Worksheet sheetImpl = sheet.sheetImpl();
        NodeList shapeTypes = FI.J_2.getChildNodesByTagName(shapesRoot, "v:shapetype");
        for (int i = 0; i < shapeTypes.getLength(); i++) {
            Element shapeElement = (Element) shapeTypes.item(i);
            String stype = FI.J_2.getAttribute(shapeElement, "o:spt");
            if (stype != null) {
                if (stype.equalsIgnoreCase("202")) {
                    HB lblShape = new HB();
                    lblShape.ParseShapeType(shapeElement, sheetImpl, this);

                } else if (stype.equalsIgnoreCase("201")) {
                    IL chkShape = new IL();
                    chkShape.ParseShapeType(shapeElement, sheetImpl, this);
                } else if (stype.equalsIgnoreCase("75")) {
                    VmlShapeParser picShape = new VmlShapeParser();
                    picShape.ParseShapeType(shapeElement, sheetImpl, this);
                }

            }
        }
    }

    /**
     * Loads the drawing part and its relationships as id to target, then builds shapes for all
     * two-cell anchors, then all one-cell anchors, then all absolute anchors. Because of this
     * grouping, shapes join the sheet in that order rather than in document order. Errors are
     * printed and swallowed, leaving shapes already added in place.
     */
    public void ParseDrawings(FI.G_2 part, CZ sheet, String path) {
        this.sheet = sheet;

        String folder = WorkbookReader.CombinePath("xl/worksheets/", path);
        try {
            path.lastIndexOf('/');
            String relPath = WorkbookReader.GetCorrespondingRelations(folder);
            Hashtable relationships = readRelationships(part, "/" + relPath);

            Document drawingsDoc = FI.J_2.parseXML(part.GetPart("/" + folder));
            Element drawingsRoot = drawingsDoc.getDocumentElement();

            NodeList twoCellAnchors = FI.J_2.getChildNodesByTagName(drawingsRoot, "xdr:twoCellAnchor");
            for (int i = 0; i < twoCellAnchors.getLength(); i++) {
                parseAnchor(part, (Element) twoCellAnchors.item(i), relationships);
            }

            NodeList oneCellAnchors = FI.J_2.getChildNodesByTagName(drawingsRoot, "xdr:oneCellAnchor");
            for (int i = 0; i < oneCellAnchors.getLength(); i++) {
                parseAnchor(part, (Element) oneCellAnchors.item(i), relationships);
            }

            NodeList absoluteAnchors = FI.J_2.getChildNodesByTagName(drawingsRoot, "xdr:absoluteAnchor");
            for (int i = 0; i < absoluteAnchors.getLength(); i++) {
                parseAbsoluteAnchor(part, (Element) absoluteAnchors.item(i), relationships);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps each Relationship's Id to its Target string; a repeated Id keeps the last Target.
     * Returns null when the part does not parse to a document, and after an exception returns the
     * entries added before it.
     */
    private Hashtable readRelationships(FI.G_2 part, String relPath) {
        Hashtable relationships = new Hashtable();
        try {
            Document relDoc = FI.J_2.parseXML(part.GetPart(relPath));
            if (relDoc == null) return null;
            Element relsRoot = relDoc.getDocumentElement();
            NodeList relationshipList = FI.J_2.getChildNodesByTagName(relsRoot, "Relationship");
            for (int i = 0; i < relationshipList.getLength(); i++) {
                Element rel = (Element) relationshipList.item(i);
                String type = FI.J_2.getAttribute(rel, "Type");
                String id = FI.J_2.getAttribute(rel, "Id");
                String target = FI.J_2.getAttribute(rel, "Target");
                relationships.put(id, target);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return relationships;
    }

    /**
     * Same walk as readRelationships, but each Id maps to an FI.B_2 built from Target and Type;
     * these entries are what parseShapes passes on to IL and VmlShapeParser.
     */
    private Hashtable readRelationshipParts(FI.G_2 part, String relPath) {
        Hashtable relationships = new Hashtable();
        try {
            Document relDoc = FI.J_2.parseXML(part.GetPart(relPath));
            if (relDoc == null) return null;
            Element relsRoot = relDoc.getDocumentElement();
            NodeList relationshipList = FI.J_2.getChildNodesByTagName(relsRoot, "Relationship");
            for (int i = 0; i < relationshipList.getLength(); i++) {
                Element rel = (Element) relationshipList.item(i);
                String type = FI.J_2.getAttribute(rel, "Type");
                String id = FI.J_2.getAttribute(rel, "Id");
                String target = FI.J_2.getAttribute(rel, "Target");
                relationships.put(id, new FI.B_2(target, type));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return relationships;
    }

    /**
     * An absolute anchor has no from or to cells, so the shared offsets and anchor are zeroed and
     * only xdr:ext can give a size. Only a graphic frame holding c:chart is handled: a shape is
     * created through sheet.addObject with kind 4, the offsets are converted into the anchor, and
     * ChartXmlReader parses the part that the chart's r:id points to.
     */
    private void parseAbsoluteAnchor(FI.G_2 part, Element anchorElement, Hashtable relationships) throws app.core.ResourceException {
        Worksheet sheetImpl = sheet.sheetImpl();
        rectOffset.left = 0;
        rectOffset.top = 0;
        rectOffset.right = 0;
        rectOffset.bottom = 0;
        clientAnchor.clear();
        Element ext = FI.J_2.getChildNodeByTagName(anchorElement, "xdr:ext");
        P.VZ size = new P.VZ();
        if (ext != null) {
            size.cx = FI.J_2.getAttributeAsInt(ext, "cx");
            size.cy = FI.J_2.getAttributeAsInt(ext, "cy");
        }

        Element graphicFrameElement = FI.J_2.getChildNodeByTagName(anchorElement, "xdr:graphicFrame");
        if (graphicFrameElement != null) {
            Element graphicElement;
            graphicElement = FI.J_2.getChildNodeByTagName(graphicFrameElement, "a:graphic");
            if (graphicElement != null) {
                Element graphicDataElement = FI.J_2.getChildNodeByTagName(graphicElement, "a:graphicData");
                if (graphicDataElement != null) {
                    Element chartElement = FI.J_2.getChildNodeByTagName(graphicDataElement, "c:chart");
                    if (chartElement != null) {
                        String chartKey = FI.J_2.getAttribute(chartElement, "r:id");
                        String chartPath = (String) relationships.get(chartKey);
                        DJ chartShape = (DJ) sheet.addObject((short) 4, 0.0, 0.0, 1.0, 1.0).getShapeImpl();
                        chartShape.m_dg.convertShapeOffsetsFromEmus(clientAnchor, rectOffset);
                        // Width and height are set only when both ext values are non-zero; each is
                        // multiplied by the constant and truncated, so cx 100000 gives 10.49...,
                        // stored as 10. The anchor is then marked not to size but to move, and
                        // fixup runs against the worksheet.
                        if (size.cx != 0 && size.cy != 0) {
                            double cx = size.cx * 0.00010498687664041995;
                            double cy = size.cy * 0.00010498687664041995;
                            clientAnchor.m_nWidth = (long) (cx);
                            clientAnchor.m_nHeight = (long) (cy);
                            clientAnchor.m_bDontSize = true;
                            clientAnchor.m_bDontMove = false;
                            clientAnchor.fixup(sheetImpl);
                        }
                        chartShape.setClientAnchor(clientAnchor);

                        ChartXmlReader chartParser = new ChartXmlReader();
                        // The relationship target is turned into an absolute part name by
                        // resolveTarget before the chart part is parsed.
                        chartParser.Parse(this, chartShape, part, resolveTarget(chartPath));

                    }

                }
            }
        }

    }

    /**
     * Handles one two-cell or one-cell anchor: reads the from and to cells into the shared anchor
     * and offsets, then builds a picture, a chart or a shape, checked in that order. A picture or
     * graphic frame returns at once, so an anchor that holds both a picture and a shape yields
     * only the picture.
     */
    private void parseAnchor(FI.G_2 part, Element anchor, Hashtable relationships) throws app.core.ResourceException {
        Worksheet sheetImpl = sheet.sheetImpl();
        String editAs = FI.J_2.getAttribute(anchor, "editAs");

        Element fromAnchor = FI.J_2.getChildNodeByTagName(anchor, "xdr:from");
        // Both shared objects are cleared before reading, so a one-cell anchor, which has no to
        // element, does not inherit the end cell of the previous anchor.
        clientAnchor.clear();
        rectOffset.clear();
        if (fromAnchor != null) {
            readFromAnchor(clientAnchor, rectOffset, fromAnchor);

        }

        Element toAnchor = FI.J_2.getChildNodeByTagName(anchor, "xdr:to");
        if (toAnchor != null) {
            readToAnchor(clientAnchor, rectOffset, toAnchor);

        }


        // The ext size is read here but applied only in the chart and shape branches below.
        Element ext = FI.J_2.getChildNodeByTagName(anchor, "xdr:ext");
        P.VZ size = new P.VZ();
        if (ext != null) {
            size.cx = FI.J_2.getAttributeAsInt(ext, "cx");
            size.cy = FI.J_2.getAttributeAsInt(ext, "cy");
        }

        Element pictureElement = FI.J_2.getChildNodeByTagName(anchor, "xdr:pic");
        if (pictureElement != null) {
            S.DB pictureShape = parsePicture(part, pictureElement, relationships);
            VG shapeAnchor = (VG) pictureShape.getAPI().getShapeAnchor();

            // editAs maps oneCell to eMove, twoCell to eMoveAndSize and absolute to eFreeFloating,
            // ignoring case, and any other value falls back to eMoveAndSize; without editAs the
            // picture keeps the anchor loadPicture gave it. The changed anchor is set back on the
            // shape afterwards.
            if (editAs != null) {
                VG.EPlacement style = VG.eMoveAndSize;
                if (editAs.equalsIgnoreCase("oneCell")) {
                    style = VG.eMove;
                } else if (editAs.equalsIgnoreCase("twoCell")) {
                    style = VG.eMoveAndSize;
                } else if (editAs.equalsIgnoreCase("absolute")) {
                    style = VG.eFreeFloating;
                }
                shapeAnchor.setPlacementStyle(style);
                pictureShape.getAPI().setShapeAnchor(shapeAnchor);

            }
            return;
        }

        Element graphicFrameElement = FI.J_2.getChildNodeByTagName(anchor, "xdr:graphicFrame");
        if (graphicFrameElement != null) {
            Element graphicElement;
            graphicElement = FI.J_2.getChildNodeByTagName(graphicFrameElement, "a:graphic");
            if (graphicElement != null) {
                Element graphicDataElement = FI.J_2.getChildNodeByTagName(graphicElement, "a:graphicData");
                if (graphicDataElement != null) {
                    Element chartElement = FI.J_2.getChildNodeByTagName(graphicDataElement, "c:chart");
                    if (chartElement != null) {
                        String chartKey = FI.J_2.getAttribute(chartElement, "r:id");
                        String chartPath = (String) relationships.get(chartKey);
                        // Unlike parseAbsoluteAnchor, the shape is constructed directly with a
                        // fresh anchor and added to the drawing, then given the shared anchor
                        // below.
                        DJ chartShape = new DJ(sheetImpl, new UC());
                        sheetImpl.getDrawingImpl().addShape(chartShape);
                        chartShape.m_dg.convertShapeOffsetsFromEmus(clientAnchor, rectOffset);
                        if (size.cx != 0 && size.cy != 0) {
                            double cx = size.cx * 0.00010498687664041995;
                            double cy = size.cy * 0.00010498687664041995;
                            clientAnchor.m_nWidth = (long) (cx);
                            clientAnchor.m_nHeight = (long) (cy);
                            clientAnchor.m_bDontSize = true;
                            clientAnchor.m_bDontMove = false;
                            clientAnchor.fixup(sheetImpl);
                        }
                        chartShape.setClientAnchor(clientAnchor);

                        ChartXmlReader chartParser = new ChartXmlReader();
                        chartParser.Parse(this, chartShape, part, resolveTarget(chartPath));
                    }

                }
            }
            // Returns even when the frame holds no chart, so other graphic frames add no shape.
            return;
        }

        // A plain shape is looked for first and a connector only when no plain shape is present.
        Element shapeElement = FI.J_2.getChildNodeByTagName(anchor, "xdr:sp");
        if (shapeElement == null) {
            shapeElement = FI.J_2.getChildNodeByTagName(anchor, "xdr:cxnSp");
        }
        if (shapeElement != null) {


            // Text boxes are created with object kind 5 and every other shape or connector with
            // kind 1.
            boolean textBox = isTextBox(shapeElement);
            int objecttype = 1;
            if (textBox) {
                objecttype = 5;
            }
            S.DB shapeImpl = sheet.addObject((short) objecttype, 0.0, 0.0, 1.0, 1.0).getShapeImpl();
            app.graphics.AutoShapeImpl textShape = (app.graphics.AutoShapeImpl) shapeImpl;
            textShape.m_dg.convertShapeOffsetsFromEmus(clientAnchor, rectOffset);
            if (size.cx != 0 && size.cy != 0) {
                double cx = size.cx * 0.00010498687664041995;
                double cy = size.cy * 0.00010498687664041995;
                clientAnchor.m_nWidth = (long) (cx);
                clientAnchor.m_nHeight = (long) (cy);
                clientAnchor.m_bDontSize = true;
                clientAnchor.m_bDontMove = false;
                clientAnchor.fixup(sheetImpl);
            }
            textShape.setClientAnchorDirect(clientAnchor);


            // The element's full XML is stored on the shape; when the drawing is written again,
            // SerializeDrawings sends shapes that carry this buffer through W_2.
            StringWriter w = new StringWriter();
            try {
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();

                transformer.transform(new DOMSource(shapeElement), new StreamResult(w));
                String xml = w.toString();
                // The default transformer writes an XML declaration first; everything up to and
                // including its closing ?> is cut so only the element's markup is stored.
                int pos = xml.indexOf("?>");
                xml = xml.substring(pos + 2);
                textShape.setOpenXMLStringBuffer(xml);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Text box content is parsed by OK after the XML buffer is stored, with this object
            // passed in.
            if (textBox) {
                OK editor = new OK(this);
                editor.ParseTextBox(shapeImpl, shapeElement);
            }

        }
        Element clientDataElement = FI.J_2.getChildNodeByTagName(anchor, "xdr:clientData");
    }

    /**
     * True only when xdr:nvSpPr/xdr:cNvSpPr carries txBox equal to "1", ignoring case; a missing
     * element or attribute, or a value such as "true", gives false.
     */
    private boolean isTextBox(Element shapeElement) {
        Element nvSpPr = FI.J_2.getChildNodeByTagName(shapeElement, "xdr:nvSpPr");
        if (nvSpPr == null) return false;
        Element cNvSpPr = FI.J_2.getChildNodeByTagName(nvSpPr, "xdr:cNvSpPr");
        if (cNvSpPr == null) return false;

        if (FI.J_2.hasAttribute(cNvSpPr, "txBox")) {
            if (FI.J_2.getAttribute(cNvSpPr, "txBox").equalsIgnoreCase("1")) return true;
            else return false;
        }
        return false;
    }

    /**
     * Finds the image relationship through a:blip's embed attribute, read by namespace URI rather
     * than by prefix, and loads that target through loadPicture, which creates the shape.
     */
    private S.DB parsePicture(FI.G_2 part, Element element, Hashtable relationships) throws CI.D_2 {
        Element nvPicPr = FI.J_2.getChildNodeByTagName(element, "xdr:nvPicPr");
        Element cNvPr = FI.J_2.getChildNodeByTagName(nvPicPr, "xdr:cNvPr");
        String id = FI.J_2.getAttribute(cNvPr, "id");
        String picName = FI.J_2.getAttribute(cNvPr, "name");
        String picDescription = FI.J_2.getAttribute(cNvPr, "descr");
        Element cNvPicPr = FI.J_2.getChildNodeByTagName(nvPicPr, "xdr:cNvPicPr");
        Element blipFill = FI.J_2.getChildNodeByTagName(element, "xdr:blipFill");
        Element blip = FI.J_2.getChildNodeByTagName(blipFill, "a:blip");
        String rId = FI.J_2.getAttributeNS(blip, "embed",
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
        String path = (String) relationships.get(rId);
        S.DB shape = loadPicture(part, path);
        return shape;
    }


    /**
     * Resolves a target against /xl/, each leading ../ removing one trailing segment. For
     * "../charts/chart1.xml", rootPath "/xl/" becomes "/xl" and the result is
     * "/xl/charts/chart1.xml"; a target starting with / is returned as it is.
     */
    private String resolveTarget(String target) {
        String rootPath = "/xl/";

        while (target.startsWith("../")) {
            // Continue going up path.
            int pos = rootPath.lastIndexOf('/');
            // After two levels rootPath is empty: "../../a.xml" gives "/a.xml", and a third ../
            // would stop the loop and stay in the target.
            if (pos < 0) break;
            target = target.substring(3);
            rootPath = rootPath.substring(0, pos);
        }

        if (!target.startsWith("/"))
            rootPath = rootPath + '/' + target;
        else
            rootPath = target;

        return rootPath;
    }


    /**
     * Reads the image bytes at a path resolved against xl/drawings/, adds them to the sheet as a
     * picture, and gives it the shared anchor and offsets of the current anchor element. On any
     * error the stream is closed and null is returned.
     */
    private S.DB loadPicture(FI.G_2 part, String path) {
        String folder = WorkbookReader.CombinePath("xl/drawings/", path);
        InputStream zippedFilesStream = null;
        try {
            zippedFilesStream = part.GetPart("/" + folder);
            // The buffer is sized from available(), and the loop keeps reading until that many
            // bytes have arrived or the stream ends, since one read may return fewer bytes.
            int size = zippedFilesStream.available();
            byte[] buffer = new byte[size];
            int readCount = 0;
            int haveRead = 0;
            while (haveRead < size) {
                readCount = zippedFilesStream.read(buffer, haveRead, size - haveRead);
                if (readCount < 0) {
                    break;
                }
                haveRead += readCount;
            }


            zippedFilesStream.close();
            S.DB shapeImpl = sheet.addPicture(0.0, 0.0, 1.0, 1.0, buffer).getShapeImpl();
            shapeImpl.m_dg.convertShapeOffsetsFromEmus(clientAnchor, rectOffset);
            shapeImpl.setClientAnchorDirect(clientAnchor);
            return shapeImpl;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (zippedFilesStream != null) {
                try {
                    zippedFilesStream.close();
                } catch (IOException e) {
                }
            }
            return null;
        }
    }

    /**
     * Numbers comment parts from 1 upward per instance with no duplicate check; the second call
     * gives "xl/comments2.xml".
     */
    public String GenerateCommentsName() {
        commentCount++;
        String result = "xl/comments" + commentCount + ".xml";
        return result;
    }

    /**
     * Advances vmlCount and returns the next vmlDrawing name, stored under the counter value; the
     * loop repeats only when vmlNames already holds the candidate name as a key.
     */
    public String GenerateVmlDrawingsName() {
        do {
            ++vmlCount;
            String result = "xl/drawings/vmlDrawing" + vmlCount + ".vml";
            if (vmlNames.containsKey(result)) continue;
            vmlNames.put(String.valueOf(vmlCount), result);
            return result;

        } while (true);
    }

    /**
     * Same scheme as the VML names, giving "xl/tables/table1.xml", then table2 and so on.
     */
    public String GeneratetablePartsName() {
        do {
            ++tableCount;
            String result = "xl/tables/table" + tableCount + ".xml";
            if (tableNames.containsKey(result)) continue;
            tableNames.put(String.valueOf(tableCount), result);
            return result;
        } while (true);
    }

    /**
     * The drawing serializers read this name back through the current drawingCount, so it has to
     * be called for each drawing before SerializeDrawings or SerializeChartSheetDrawings.
     */
    public String GenerateDrawingsName() {
        do {
            ++drawingCount;
            String result = "xl/drawings/drawing" + drawingCount + ".xml";
            if (drawingPartNames.containsKey(result)) continue;
            drawingPartNames.put(String.valueOf(drawingCount), result);
            return result;
        } while (true);
    }

    /**
     * Picks the extension from fmt and registers its content type on packageFile: -1 gif, 5 jpeg,
     * 6 png, 7 bmp; any other fmt uses png and registers nothing. With imageCount at 2, fmt 5
     * gives "xl/media/image3.jpeg".
     */
    public String GeneratePicturesName(int fmt) {
        String ext = "png";

        switch (fmt) {
            case -1:
                ext = "gif";
                packageFile.RegisterContentTypes(ext, "image/gif");
                break;

            case 5:
                ext = "jpeg";
                packageFile.RegisterContentTypes(ext, "image/jpeg");
                break;

            case 6:
                ext = "png";
                packageFile.RegisterContentTypes(ext, "image/png");
                break;

            case 7:
                ext = "bmp";
                packageFile.RegisterContentTypes(ext, "image/bmp");
                break;

            default:
                break;
        }
        do {
            ++imageCount;
            String partName = "xl/media/image" + imageCount + "." + ext;
            if (imageNames.containsKey(partName)) continue;
            imageNames.put(String.valueOf(imageCount), partName);
            return partName;
        } while (true);
    }


    /**
     * Writes the drawing part of a chart sheet: the sheet's one chart shape is written by
     * OC.SerializeChartSheet inside the wsDr root, then the held chart parts, image parts and
     * drawing relations are written as in SerializeDrawings.
     */
    public void SerializeChartSheetDrawings(FI.G_2 document, CZ sheet, Worksheet impl) throws IOException, app.core.ResourceException {
        this.sheet = sheet;
        packageFile = document;

        // The part name is the one last produced by GenerateDrawingsName.
        OutputStream ostream = packageFile.CreatePart((String) drawingPartNames.get(
                String.valueOf(drawingCount)), "application/vnd.openxmlformats-officedocument.drawing+xml");
        StringWriter writer = new StringWriter();

        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        writer.write("<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\"" +
                " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
        DJ shape = impl.getChartSheetFcChartImpl();
        int shapeCount = impl.getDrawingImpl().getShapeCount();

        OC drawingBuilder = new OC();
        drawingBuilder.SerializeChartSheet(writer, shape, this);

        writer.write("</xdr:wsDr>");

        // The XML is built in memory and written to the part as UTF-8 bytes in one go, matching
        // the encoding named in the declaration.
        byte[] bytes = writer.toString().getBytes("UTF-8");
        ostream.write(bytes);
        writeChartParts();
        writeImageParts();

        writeDrawingRelations();
    }

    /**
     * Writes a worksheet's DrawingML part by walking its drawing in order and choosing a writer
     * per shape type, then writes the held chart and image parts and the drawing's relations.
     */
    public void SerializeDrawings(FI.G_2 document, CZ sheet, Worksheet impl) throws IOException, app.core.ResourceException {
        this.sheet = sheet;
        packageFile = document;

        OutputStream ostream = packageFile.CreatePart((String) drawingPartNames.get(
                String.valueOf(drawingCount)), "application/vnd.openxmlformats-officedocument.drawing+xml");
        StringWriter writer = new StringWriter();

        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        writer.write("<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\"" +
                " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
        int shapeCount = impl.getDrawingImpl().getShapeCount();

        for (int i = 0; i < shapeCount; i++) {
            S.DB shape = impl.getDrawingImpl().getShapeImpl(i);
            // Transient shapes are skipped entirely.
            if (!shape.isTransient()) {
                if (shape instanceof app.graphics.AutoShapeImpl) {
                    // Shapes with m_eShape 4 are the ones the comment reader and writer use, so
                    // they stay out of this part and go to the VML and comments parts.
                    if (shape.m_eShape == 4) continue;
                    // A stored XML buffer, set when parseAnchor read the shape, wins; otherwise
                    // only m_eShape 3 shapes are written, by TextBoxWriter, and other auto shapes
                    // produce nothing here.
                    if (((app.graphics.AutoShapeImpl) shape).getOpenXMLStringBuffer() != null) {

                        W_2 beautifier = new W_2();
                        try {

                            // A failure in one buffered shape is printed and the remaining shapes
                            // are still written.
                            beautifier.Serialize(writer, shape, this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else if (shape.m_eShape == 3) {
                        TextBoxWriter drawingBuilder = new TextBoxWriter();
                        drawingBuilder.Serialize(writer, shape, this);

                    }
                }
                // This check is separate from the auto shape branch, so PictureImpl and DJ shapes
                // are dispatched by their type here.
                if (shape instanceof PictureImpl) {
                    LI drawingBuilder = new LI();
                    drawingBuilder.Serialize(writer, shape, this);

                } else if (shape instanceof DJ) {
                    OC drawingBuilder = new OC();
                    drawingBuilder.Serialize(writer, shape, this);
                }
            }
        }

        writer.write("</xdr:wsDr>");

        byte[] bytes = writer.toString().getBytes("UTF-8");
        ostream.write(bytes);
        // Written after the drawing XML, so whatever chartWriters, imageStreams and
        // drawingRelations hold by then is included; each is cleared by its writer, so the next
        // drawing starts empty.
        writeChartParts();
        writeImageParts();

        writeDrawingRelations();
    }

    /**
     * For each held chart id, takes the target of the same id in drawingRelations, drops its first
     * character and writes the buffered XML as a chart part, so "/xl/charts/chart1.xml" becomes
     * "xl/charts/chart1.xml". An IOException on one chart is printed and the rest continue.
     */
    private void writeChartParts() {
        StringWriter writer;
        Iterator iterator = chartWriters.keySet().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            writer = (StringWriter) chartWriters.get(id);
            FI.B_2 rel = (FI.B_2) drawingRelations.getRelations().get(id);
            String path = rel.getTarget();
            try {
                path = path.substring(1);
                OutputStream ostream = packageFile.CreatePart(path,
                        "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
                byte[] bytes = writer.toString().getBytes("UTF-8");
                ostream.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        chartWriters.clear();
    }

    /**
     * Same pattern for images, written as plain entries; the bytes come from getImage, or from
     * getImageData when getImage returns null.
     */
    private void writeImageParts() {
        Iterator iterator = imageStreams.keySet().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            PictureImpl image = (PictureImpl) imageStreams.get(id);
            FI.B_2 rel = (FI.B_2) drawingRelations.getRelations().get(id);
            String path = rel.getTarget();
            try {
                path = path.substring(1);
                OutputStream ostream = packageFile.CreateNewEntry(path);
                byte[] bytes = image.getImage();
                if (bytes == null) bytes = image.getImageData();
                ostream.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        imageStreams.clear();
    }

    /**
     * Writes the .rels part next to the current drawing part only when relations exist, then
     * clears them either way. For "xl/drawings/drawing1.xml" the name is
     * "xl/drawings/_rels/drawing1.xml.rels".
     */
    private void writeDrawingRelations() throws IOException, app.core.ResourceException {
        if (drawingRelations.getCount() > 0) {
            String drawingsPart = (String) drawingPartNames.get(String.valueOf(drawingCount));

            int pos = drawingsPart.lastIndexOf('/');
            String partName = drawingsPart.substring(0, pos) +
                    "/_rels/" +
                    drawingsPart.substring(pos + 1) + ".rels";
            OutputStream ostream = packageFile.CreateNewEntry(partName);
            StringWriter writer = new StringWriter();

            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
            writer.write("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");

            Hashtable relations = drawingRelations.getRelations();
            Set keys = relations.keySet();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                FI.B_2 rel = (FI.B_2) relations.get(key);
                // Only the target is XML-escaped; ids and types go in as they are, and TargetMode
                // External is added for external relations.
                writer.write("<Relationship Id=\"" + key +
                        "\" Type=\"" + rel.getType() + "\" " +
                        "Target=\"" + IM.encodeXML(rel.getTarget()) + "\" ");
                if (rel.IsExternal()) {
                    writer.write("TargetMode=\"External\" ");
                }
                writer.write("/>");
            }
            writer.write("</Relationships>");
            byte[] bytes = writer.toString().getBytes("UTF-8");
            ostream.write(bytes);
        }
        drawingRelations.Clear();
    }

    /**
     * Same output as writeDrawingRelations for any relation set and part path, but the set is left
     * as it is; "xl/drawings/vmlDrawing1.vml" gives "xl/drawings/_rels/vmlDrawing1.vml.rels".
     */
    private void writeRelations(D_2 rels, String path) throws IOException, app.core.ResourceException {
        if (rels.getCount() > 0) {

            int pos = path.lastIndexOf('/');
            String partName = path.substring(0, pos) +
                    "/_rels/" +
                    path.substring(pos + 1) + ".rels";
            OutputStream ostream = packageFile.CreateNewEntry(partName);
            StringWriter writer = new StringWriter();

            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
            writer.write("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");

            Hashtable relations = rels.getRelations();
            Set keys = relations.keySet();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                FI.B_2 rel = (FI.B_2) relations.get(key);
                writer.write("<Relationship Id=\"" + key +
                        "\" Type=\"" + rel.getType() + "\" " +
                        "Target=\"" + IM.encodeXML(rel.getTarget()) + "\" ");
                if (rel.IsExternal()) {
                    writer.write("TargetMode=\"External\" ");
                }
                writer.write("/>");
            }
            writer.write("</Relationships>");
            byte[] bytes = writer.toString().getBytes("UTF-8");
            ostream.write(bytes);
        }

    }

    /**
     * Writes a sheet's VML part: note shapes go through NoteShapeWriter and ComboBoxShape entries
     * through ZL, DropVmlSerializer or RC, while their relations are gathered into a fresh set
     * written as the part's .rels afterwards. The VML root carries no XML declaration.
     */
    public void SerializeVmlDrawings(FI.G_2 document,
                                     Worksheet impl, String path) throws IOException, app.core.ResourceException {

        packageFile = document;
        document.RegisterContentTypes("vml", "application/vnd.openxmlformats-officedocument.vmlDrawing");
        OutputStream ostream = document.CreateNewEntry(path);

        StringWriter writer = new StringWriter();

        writer.write("<xml xmlns:v=\"urn:schemas-microsoft-com:vml\"");
        writer.write(" xmlns:o=\"urn:schemas-microsoft-com:office:office\"");
        writer.write(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">");
        int shapeCount = impl.getDrawingImpl().getShapeCount();
        // Relations found here are also recorded in the director's F map under the sheet name
        // followed by the relation id, so "Sheet1" and "rId2" give "Sheet1rId2".
        HashMap hashMap = ((IM) xlsxDirector).F;
        D_2 vmlRelations = new D_2();
        for (int i = 0; i < shapeCount; i++) {
            S.DB shape = impl.getDrawingImpl().getShapeImpl(i);
            if (!shape.isTransient()) {
                if (shape instanceof app.graphics.AutoShapeImpl) {
                    if (shape.m_eShape == 4) {
                        NoteShapeWriter drawingBuilder = new NoteShapeWriter();
                        drawingBuilder.Serialize(writer, shape, this);
                    }
                }
                if (shape instanceof ComboBoxShape) {
                    ComboBoxShape nvshape = (ComboBoxShape) shape;
                    // Entries used by a filter are skipped, and so are those whose model handler
                    // is a U.A_2, before any of their relations are gathered.
                    if (!nvshape.isUsedByFilter()) {
                        if (((ComboBoxShape.Model) nvshape.getModel()).getHandler() instanceof U.A_2) {
                            continue;
                        }
                        HashMap shapeRelations = nvshape.getDrawsRels();
                        if (shapeRelations != null && shapeRelations.size() > 0) {
                            Set set = shapeRelations.keySet();
                            Iterator iterator = set.iterator();

                            while (iterator.hasNext()) {
                                String Id = (String) iterator.next();
                                FI.B_2 rel = (FI.B_2) shapeRelations.get(Id);

                                vmlRelations.Add(Id, rel);
                                if (!hashMap.containsKey(Id)) {
                                    hashMap.put(impl.getName() + Id, rel);
                                } else {
                                    hashMap.put(impl.getName() + Id, rel);
                                }
                            }
                        }

                        // A stored XML buffer again wins; otherwise m_eControl 20 and 11 each
                        // write a shape type ahead of the shape, and other values write nothing.
                        if (nvshape.getOpenXMLStringBuffer() != null) {
                            ZL ser = new ZL();
                            ser.Serialize(writer, shape, this);

                        } else if (nvshape.m_eControl == 20) {
                            BH drawingBuilder = new DropVmlSerializer();
                            drawingBuilder.SerializeShapeType(writer);

                            drawingBuilder.Serialize(writer, shape, this);
                        } else if (nvshape.m_eControl == 11) {
                            BH drawingBuilder = new RC();
                            drawingBuilder.SerializeShapeType(writer);

                            drawingBuilder.Serialize(writer, shape, this);
                        }
                    }

                }

            }
        }

        writer.write("</xml>");
        byte[] bytes = writer.toString().getBytes("UTF-8");
        ostream.write(bytes);

        // The relations part is named after the path the caller gave for the VML part.
        writeRelations(vmlRelations, path);
    }

    /**
     * Writes the VML part for header and footer pictures: each entry of shapes is cast to
     * PictureImpl and written by a new OS, with its shape type first. The .rels part is built from
     * drawingRelations.
     */
    public void SerializeVmlHFDrawings(FI.G_2 document,
                                       Worksheet impl, HeaderFooterShapes shapes, String path) throws IOException, app.core.ResourceException {
        packageFile = document;
        document.RegisterContentTypes("vml", "application/vnd.openxmlformats-officedocument.vmlDrawing");
        OutputStream ostream = document.CreateNewEntry(path);

        StringWriter writer = new StringWriter();

        writer.write("<xml xmlns:v=\"urn:schemas-microsoft-com:vml\"");
        writer.write(" xmlns:o=\"urn:schemas-microsoft-com:office:office\"");
        writer.write(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">");
        int shapeCount = shapes.getSize();
        for (int i = 0; i < shapeCount; i++) {
            PictureImpl shape = (PictureImpl) shapes.get(i);
            OS drawingBuilder = new OS();
            drawingBuilder.SerializeShapeType(writer);

            drawingBuilder.Serialize(writer, shape, this);
        }

        writer.write("</xml>");
        byte[] bytes = writer.toString().getBytes("UTF-8");
        ostream.write(bytes);

        writeRelations(drawingRelations, path);
    }

    /**
     * Writes a comments part: the author table first, then the comment list, since
     * writeCommentList needs the ids writeAuthors assigns. The id map is cleared first so ids
     * restart at 0 for each part.
     */
    public void SerializeCommentNotes(FI.G_2 document,
                                      Worksheet impl, String path, IM excelFmtDir) throws IOException, app.core.ResourceException {
        commentAuthorIds.clear();
        packageFile = document;
        OutputStream ostream = document.CreatePart(path,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.comments+xml");

        StringWriter writer = new StringWriter();

        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>");
        writer.write("<comments xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");

        writeAuthors(writer, impl);
        writeCommentList(writer, impl, excelFmtDir);

        writer.write("</comments>");

        byte[] bytes = writer.toString().getBytes("UTF-8");
        ostream.write(bytes);
    }

    /**
     * Writes one comment per AutoShapeImpl with m_eShape 4, in drawing order, with its cell
     * formatted by formatRCNr and its author id taken from commentAuthorIds.
     */
    private void writeCommentList(StringWriter writer, Worksheet impl,
                                  IM excelFmtDir) {
        int shapeCount = impl.getDrawingImpl().getShapeCount();
        writer.write("<commentList>");
        for (int i = 0; i < shapeCount; i++) {
            S.DB shape = impl.getDrawingImpl().getShapeImpl(i);

            if (shape instanceof app.graphics.AutoShapeImpl) {
                if (shape.m_eShape == 4) {
                    app.graphics.AutoShapeImpl sc = (app.graphics.AutoShapeImpl) shape;
                    String author = sc.getAuthor();
                    short row = sc.getRow();
                    short col = sc.getCol();
                    String text = sc.getText();

                    String refStr = impl.getBook().formatRCNr(row, col, false, false);
                    String authorId = (String) commentAuthorIds.get(author);
                    writer.write("<comment ref=\"" + refStr +
                            "\" authorId=\"" + authorId + "\">");
                    writer.write("<text>");
                    writeCommentText(sc, writer, excelFmtDir);
                    writer.write("</text>");
                    writer.write("</comment>");
                }
            }
        }
        writer.write("</commentList>");
    }

    /**
     * Splits the text at the stored font positions: each run ends where the next begins and the
     * last runs to the end. For "Hello world" with positions 0 and 6 the runs are "Hello " and
     * "world". Nothing is written when the shape has no client text box.
     */
    private void writeCommentText(app.graphics.AutoShapeImpl sc, StringWriter writer,
                                  IM excelFmtDir) {
        if (!sc.hasClientTextbox()) return;
        OI mfText = sc.m_ct.getMFText();
        String text = mfText.getText();
        PI runs = mfText.getRuns();
        int runCount = runs.getNumFonts();
        for (int i = 0; i < runCount; i++) {
            int startIndex = runs.getFontPos(i);
            String runText;
            if (i == runCount - 1) {
                runText = text.substring(startIndex);
            } else {
                runText = text.substring(startIndex, runs.getFontPos(i + 1));
            }
            P.T_2 font = runs.getFont(i);

            writer.write("<r>");
            // Each run's font is written as its rPr element before the text.
            excelFmtDir.SerializeFont(writer, font, "rPr");
            String t = runText;
            // Line feeds become CR LF; a run that is exactly one space, or starts or ends with CR
            // LF, gets xml:space="preserve" so that whitespace is kept when read. Both branches
            // escape the text with encodeXML.
            t = t.replaceAll("\n", "\r\n");
            if (t.equalsIgnoreCase(" ") || t.startsWith("\r\n") || t.endsWith("\r\n")) {
                writer.write("<t xml:space=\"preserve\">");
                runText = IM.encodeXML(t);
                writer.write(runText);
                writer.write("</t>");
            } else {
                writer.write("<t>");
                runText = IM.encodeXML(t);
                writer.write(runText);
                writer.write("</t>");
            }
            writer.write("</r>");
        }

    }


    /**
     * Assigns ids from 0 in the order authors first appear among m_eShape 4 shapes and writes each
     * distinct author once; shapes by X, Y, X give two author elements with ids 0 and 1.
     */
    private void writeAuthors(StringWriter writer, Worksheet impl) {
        int shapeCount = impl.getDrawingImpl().getShapeCount();
        int id = 0;
        writer.write("<authors>");
        for (int i = 0; i < shapeCount; i++) {
            S.DB shape = impl.getDrawingImpl().getShapeImpl(i);

            if (shape instanceof app.graphics.AutoShapeImpl) {
                if (shape.m_eShape == 4) {
                    String author = ((app.graphics.AutoShapeImpl) shape).getAuthor();
                    if (!commentAuthorIds.containsKey(author)) {
                        writer.write("<author>");
                        writer.write(IM.encodeXML(author));
                        writer.write("</author>");
                        commentAuthorIds.put(author, String.valueOf(id++));
                    }
                }
            }
        }
        writer.write("</authors>");
    }


    /**
     * The top-left cell goes into col1 and row1 of the anchor, and its offsets into left and top.
     */
    private void readFromAnchor(UC anchor, P.QZ offset, Element element) {
        ZZ position = new ZZ();

        ZZ offsetPosition = new ZZ();
        readAnchorPoint(position, offsetPosition, element);
        anchor.setCol1(position.x);
        anchor.setRow1(position.y);
        offset.left = offsetPosition.x;
        offset.top = offsetPosition.y;
    }

    /**
     * The bottom-right cell goes into col2 and row2, and its offsets into right and bottom.
     */
    private void readToAnchor(UC anchor, P.QZ offset, Element element) {
        ZZ position = new ZZ();
        ZZ offsetPosition = new ZZ();
        readAnchorPoint(position, offsetPosition, element);
        anchor.setCol2(position.x);
        anchor.setRow2(position.y);
        offset.right = offsetPosition.x;
        offset.bottom = offsetPosition.y;
    }

    /**
     * Reads col, colOff, row and rowOff with Integer.parseInt; a non-numeric value throws
     * NumberFormatException, which ends ParseDrawings at its catch.
     */
    private void readAnchorPoint(ZZ anchor,
                                 ZZ offset, Element pointElement) {
        Element element = FI.J_2.getChildNodeByTagName(pointElement, "xdr:col");
        anchor.x = Integer.parseInt(FI.J_2.getValue(element));
        element = FI.J_2.getChildNodeByTagName(pointElement, "xdr:colOff");
        offset.x = Integer.parseInt(FI.J_2.getValue(element));
        element = FI.J_2.getChildNodeByTagName(pointElement, "xdr:row");
        anchor.y = Integer.parseInt(FI.J_2.getValue(element));
        element = FI.J_2.getChildNodeByTagName(pointElement, "xdr:rowOff");
        offset.y = Integer.parseInt(FI.J_2.getValue(element));
    }

    /**
     * Reads one table part and creates a list object on the sheet from its name and evaluated ref,
     * then copies id, displayName, totals and insert-shift attributes, the autoFilter XML, the
     * columns and the style info. Any error, including a ref that is not a range, is printed and
     * swallowed.
     */
    public void ParseTableParts(FI.G_2 part, CZ sheet, String path) {
        this.sheet = sheet;
        Worksheet sh = sheet.sheetImpl();

        String startName = "";
        String folder = WorkbookReader.CombinePath("xl/worksheets/", path);
        try {
            String relPath = WorkbookReader.GetCorrespondingRelations(folder);
            Hashtable relationships = readRelationships(part, "/" + relPath);
            Document drawingsDoc = FI.J_2.parseXML(part.GetPart("/" + folder));
            Element tableRoot = drawingsDoc.getDocumentElement();
            String name = null;
            if (FI.J_2.hasAttribute(tableRoot, "name")) {
                name = FI.J_2.getAttribute(tableRoot, "name");
            }
            CG range = null;
            if (FI.J_2.hasAttribute(tableRoot, "ref")) {
                String ref = FI.J_2.getAttribute(tableRoot, "ref");
                range = evaluateRange(sh, ref);
            }
            JA lo = sh.getListObjects().Create(name, range);

            if (FI.J_2.hasAttribute(tableRoot, "id")) {
                int id = FI.J_2.getAttributeAsInt(tableRoot, "id");
                lo.setIndex(id);

            }
            if (FI.J_2.hasAttribute(tableRoot, "displayName")) {
                String displayName = FI.J_2.getAttribute(tableRoot, "displayName");
                lo.setDisplayName(displayName);
            }

            if (FI.J_2.hasAttribute(tableRoot, "totalsRowCount")) {
                int count = FI.J_2.getAttributeAsInt(tableRoot, "totalsRowCount");
                lo.setTotalRowCount(count);
            }

            // totalsRowShown also sets the totals row count to 0 and runs after totalsRowCount, so
            // when both attributes are present the count ends at 0.
            if (FI.J_2.hasAttribute(tableRoot, "totalsRowShown")) {
                boolean shown = FI.J_2.getAttributeAsBoolean(tableRoot, "totalsRowShown");
                lo.setTotalRowShown(shown);
                lo.setTotalRowCount(0);
            }

            if (FI.J_2.hasAttribute(tableRoot, "insertRowShift")) {
                int shift = FI.J_2.getAttributeAsInt(tableRoot, "insertRowShift");
                lo.setInsertRowShift(shift);
            }

            Element autoFilterElement = FI.J_2.getChildNodeByTagName(tableRoot, "autoFilter");
            if (autoFilterElement != null) {

                readAutoFilter(lo, autoFilterElement, relationships);

            }
            Element tableColumnsElement = FI.J_2.getChildNodeByTagName(tableRoot, "tableColumns");
            if (tableColumnsElement != null) {

                readTableColumns(lo, tableColumnsElement, relationships);

            }
            Element tableStyleInfoElement = FI.J_2.getChildNodeByTagName(tableRoot, "tableStyleInfo");
            if (tableStyleInfoElement != null) {
                readTableStyle(lo, tableStyleInfoElement, relationships);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each style attribute is applied only when present, leaving the list object's own value
     * otherwise.
     */
    private void readTableStyle(JA table, Element tableStyleInfoElement, Hashtable relationships) {
        if (FI.J_2.hasAttribute(tableStyleInfoElement, "name")) {
            String name = FI.J_2.getAttribute(tableStyleInfoElement, "name");
            table.setTableBuiltInStyles(name);
        }
        if (FI.J_2.hasAttribute(tableStyleInfoElement, "showRowStripes")) {
            boolean b = FI.J_2.getAttributeAsBoolean(tableStyleInfoElement, "showRowStripes");
            table.setRowStripes(b);
        }
        if (FI.J_2.hasAttribute(tableStyleInfoElement, "showColumnStripes")) {
            boolean b = FI.J_2.getAttributeAsBoolean(tableStyleInfoElement, "showColumnStripes");
            table.setColumnStripes(b);
        }

    }

    /**
     * Table columns are matched by position to the columns the list object already has; the id
     * attribute is what fetches the column at index i, and the name, totals and formula setters
     * below act on that column.
     */
    private void readTableColumns(JA list, Element tableColumnsElement,
                                  Hashtable relationships) {

        ArrayList columns = list.getColumns();
        NodeList tableColumns = FI.J_2.getChildNodesByTagName(tableColumnsElement, "tableColumn");
        for (int i = 0; i < tableColumns.getLength(); i++) {
            Element element = (Element) tableColumns.item(i);
            AA column = null;
            if (FI.J_2.hasAttribute(element, "id")) {
                int id = FI.J_2.getAttributeAsInt(element, "id");
                column = (AA) columns.get(i);
                column.setId(id);

            }

            if (FI.J_2.hasAttribute(element, "name")) {
                String name = FI.J_2.getAttribute(element, "name");
                column.setName(name);
            }
            if (FI.J_2.hasAttribute(element, "totalsRowLabel")) {
                String totalRowLabel = FI.J_2.getAttribute(element, "totalsRowLabel");
                column.setTotalRowLabel(totalRowLabel);
            }
            if (FI.J_2.hasAttribute(element, "totalsRowFunction")) {
                String totalRowFunction = FI.J_2.getAttribute(element, "totalsRowFunction");
                column.setTotalcalculation(totalRowFunction);
            }

            Element calculatedColumnFormula = FI.J_2.getChildNodeByTagName(element, "calculatedColumnFormula");
            if (calculatedColumnFormula != null) {
                String formula = FI.J_2.getValue(calculatedColumnFormula);
                column.setCalculatedFormula(formula);
            }


        }


    }

    /**
     * The autoFilter element is kept as raw XML with the declaration cut off, so
     * SerializeTableParts writes it back as it was read. Transformer errors are ignored here.
     */
    private void readAutoFilter(JA table, Element autoFilterElement, Hashtable rels) {
        StringWriter w = new StringWriter();

        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.transform(new DOMSource(autoFilterElement), new StreamResult(w));
        } catch (TransformerException e) {
        }
        String xml = w.toString();
        int pos = xml.indexOf("?>");
        xml = xml.substring(pos + 2);
        table.AutoFilterStream = xml;


    }

    /**
     * Evaluates the ref text with the book's calculation engine at position 0,0 on this sheet; a
     * null result, or one with no range reference, throws ResourceException, which ParseTableParts
     * catches.
     */
    private CG evaluateRange(Worksheet sh, String ref) throws app.core.ResourceException {
        UI book = (UI) sh.getBook();


        ValueRange er =
                book.m_cache.getCalcEngine().evaluate(ref, sh, 0, 0, false, book.getGroup().getBasicLocaleInfo(536870912));

        // verify the range.
        if (er == null) throw new app.core.ResourceException("null");
        CG range = er.getRangeRef();
        if (range == null) throw new app.core.ResourceException("null");
        return range;
    }


    /**
     * Writes one table part. Column names, totals labels and formulas are XML-escaped; other names are written as they are.
     */
    public void SerializeTableParts(FI.G_2 document,
                                    Worksheet impl, JA ob, String path) throws IOException, app.core.ResourceException {
        packageFile = document;

        OutputStream ostream = document.CreatePart(path,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml");

        StringWriter writer = new StringWriter();

        int id = ob.getIndex();
        String name = ob.getName();
        String displayNmae = ob.getDisplayName();
        String refStr = append(ob.getLocation());
        int insertRowShift = ob.getInsertRowShift();
        boolean totalRowShown = ob.isTotalRowShown();
        int totalRowCount = ob.getTotalRowCount();

        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
                "<table xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" ");

        writer.write("id=\"" + id + "\" ");
        writer.write("name=\"" + name + "\" ");
        writer.write("displayName=\"" + displayNmae + "\" ");
        writer.write("ref=\"" + refStr + "\" ");
        // Optional attributes are written only when they differ from zero or true: insertRowShift
        // when non-zero, totalsRowShown="0" when the totals row is not shown, totalsRowCount when
        // non-zero.
        if (insertRowShift != 0) {
            writer.write("insertRowShift=\"" + insertRowShift + "\" ");
        }
        if (!totalRowShown) {
            writer.write("totalsRowShown=\"0\" ");
        }
        if (totalRowCount != 0) {
            writer.write("totalsRowCount=\"" + totalRowCount + "\" ");
        }
        writer.write(">");
        // A stored autoFilter from parsing is written as it is; otherwise one is built from the
        // table location with the totals rows removed, so row2 10 with totalRowCount 1 gives an
        // autoFilter ending at row 9.
        String afXML = ob.AutoFilterStream;
        if (afXML != null) {
            writer.write(afXML);
        } else {

            CG range = ob.getLocation();
            if (totalRowCount > 0) {
                int newLastRow = range.getRow2() - totalRowCount;
                range = new CG(range.getRow1(), range.getCol1(), newLastRow, range.getCol2(), range.getSheet1());
            }
            String afRef = append(range);
            writer.write("<autoFilter ref=\"" + afRef + "\"/>");
        }
        // tableColumns is left out when there are no columns, and its count attribute equals the
        // number of columns written.
        int count = ob.getColumns().size();
        if (count > 0) {
            writer.write("<tableColumns count=\"" + count + "\">");
            for (int i = 0; i < count; i++) {

                AA column = (AA) ob.getColumns().get(i);
                int colId = column.getId();
                String columnName = column.getName();
                String totalRowLabel = column.getTotalRowLabel();
                String totalsCalculation = column.getTotalscalculation();
                String FormulaStr = column.getCalculatedFormula();

                writer.write("<tableColumn id=\"" + colId + "\" ");
                writer.write("name=\"" + IM.encodeXML(columnName) + "\" ");
                if (totalRowLabel != null) {
                    writer.write("totalsRowLabel=\"" + IM.encodeXML(totalRowLabel) + "\" ");
                }
                // totalsRowFunction is left out when it is null or "none", compared ignoring case.
                if (totalsCalculation != null &&
                        !totalsCalculation.equalsIgnoreCase("none")) {
                    writer.write("totalsRowFunction=\"" + totalsCalculation + "\" ");
                }
                if (FormulaStr != null) {

                    writer.write("calculatedColumnFormula=\"" + IM.encodeXML(FormulaStr) + "\" ");
                }
                writer.write("/>");

            }
            writer.write("</tableColumns>");

        }

        String style = ob.getTableBuiltInStyles();
        // tableStyleInfo is left out when there is no style or the style is TableStyleMedium28,
        // ignoring case; stripe flags are written as 1 or 0.
        if (style != null && !style.equalsIgnoreCase("TableStyleMedium28")) {
            boolean rowStripes = ob.isRowStripes();
            boolean columnStripes = ob.isColumnStripes();
            writer.write("<tableStyleInfo name=\"" + style + "\" ");

            writer.write("showRowStripes=\"" + (rowStripes == true ? "1" : "0") + "\" ");
            writer.write("showColumnStripes=\"" + (columnStripes == true ? "1" : "0") + "\" ");
            writer.write("/>");
        }

        writer.write("</table>");
        byte[] bytes = writer.toString().getBytes("UTF-8");
        ostream.write(bytes);
    }

    /**
     * Builds the reference text for a range by passing its corner rows and columns to
     * WS.formatArea, which writes into a fresh buffer that is then returned as a string.
     */
    private String append(CG range) {
        Worksheet sheet = (Worksheet) range.getSheet1();
        CI.R_2 sb = new CI.R_2();
        WS.formatArea(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), false, false, false, false, true, sb);
        return sb.toString();
    }
}
