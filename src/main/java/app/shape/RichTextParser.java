/*
 * Converts a DrawingML text body element into a RichText. Body properties (a:bodyPr) set vertical
 * alignment and rotation on the style, and paragraph defaults (a:defPPr) set alignment, reading
 * order and fonts. Each a:p paragraph appends its runs and breaks, with a newline between
 * paragraphs. Run fonts are built by copying the sheet context's default font, applying a:rPr
 * attributes and registering the copy with the context; each is attached at the character offset
 * where its run starts. Three flags hold state during one parse and are reset at its end, so one
 * instance can parse several bodies in turn.
 */
package app.shape;

import T.UI;
import B.MZ;
import P.T_2;
import P.SZ;
import app.text.RichText;
import P.NI;
import P.PI;
import P.QI;
import FI.J_2;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RichTextParser {
   UI _sheetContext;

   Object fillReader;

   private boolean defaultParagraphApplied;

   private boolean appended;

   private boolean textAppended;

   MZ chartLabel;

   /**
    * Divides the rot attribute to get the orientation; rot 5400000 gives 90, which is stored
    * negated as -90.
    */
   protected static double ROTATION_UNIT = 60000.0;

   static int ATTR_NONE = 0;

   static int ATTR_BOOLEAN = 1;

   static int ATTR_DOUBLE = 2;

   static int ATTR_INT = 3;

   static int NODE_CHAR_BUFFER = 4;

   static int NODE_CHILD_BY_TAG = 5;

   static int NODE_CHILDREN_BY_TAG = 6;

   public RichTextParser( UI sheetContext, Object fillReader ) {
      _sheetContext = sheetContext;
      this.fillReader = fillReader;
      defaultParagraphApplied = false;
      appended = false;
      textAppended = false;
   }

   /**
    * Seeds the buffer's style from the label, parses, then copies the resulting style back and
    * appends the text; chartLabel stays set afterwards, so default fonts also reach the label.
    */
   public void ParseRichText( MZ label, Element element ) {
      chartLabel = label;
      RichText charBuffer = new RichText( );
      charBuffer.getStyle( ).copy( label.getTextStyle( ), null );
      ParseRichText( charBuffer, element );
      QI style = charBuffer.getStyle( );
      label.getTextStyle( ).copy( style, null );
      label.appendText( charBuffer.getText( ) );
   }

   public void ParseRichText( RichText charBuffer, Element element ) {
      applyBodyProperties( charBuffer.getStyle( ), element );
      append( charBuffer, element );
      appendParagraphs( charBuffer, element );
      // Reset here so the next call starts fresh; without it only the first body's a:pPr would
      // ever be applied.
      defaultParagraphApplied = false;
      appended = false;
      textAppended = false;
   }

   private void applyBodyProperties( QI style, Element element ) {
      Element bodyPr = J_2.getChildNodeByTagName( element, "a:bodyPr" );
      if( bodyPr != null ) {
         if( J_2.hasAttribute( bodyPr, "anchor" ) )
            style.setVerticalAlignment( parseAnchor( J_2.getAttribute( bodyPr, "anchor" ) ) );

         if( J_2.hasAttribute( bodyPr, "vert" ) ) {
            int vertVal = parseVertical( J_2.getAttribute( bodyPr, "vert" ) );
            // ATTR_BOOLEAN equals 1, the value parseVertical returns for "horz", so a horizontal
            // vert leaves the orientation type untouched.
            if( vertVal != ATTR_BOOLEAN ) {
               style.setOrientationType( vertVal );
            }
         }
         if( J_2.hasAttribute( bodyPr, "rot" ) ) {
            style.setOrientationValue( -( int )( J_2.getAttributeAsDouble(
                  bodyPr, "rot" ) / ROTATION_UNIT ) );
            style.setOrientationAuto( false );
         }
      }
   }

   private int parseVertical( String val ) {

      if( val != null ) {
         if( val.equalsIgnoreCase( "eaVert" ) )
            return 0;
         if( val.equalsIgnoreCase( "horz" ) )
            return 1;
         if( val.equalsIgnoreCase( "mongolianVert" ) )
            return 2;
         if( val.equalsIgnoreCase( "vert" ) )
            return 3;
         if( val.equalsIgnoreCase( "vert270" ) )
            return 4;
         if( val.equalsIgnoreCase( "wordArtVert" ) )
            return 5;
         if( val.equalsIgnoreCase( "wordArtVertRtl" ) )
            return 6;
      }

      // Unknown or null values fall back to 0, the same as eaVert.
      return 0;
   }

   private int parseAnchor( String val ) {

      if( val != null ) {
         if( val.equalsIgnoreCase( "b" ) )
            return 2;
         if( val.equalsIgnoreCase( "ctr" ) )
            return 1;
         if( val.equalsIgnoreCase( "just" ) )
            return 3;
         if( val.equalsIgnoreCase( "dist" ) )
            return 4;
         if( val.equalsIgnoreCase( "t" ) )
            return 0;
      }

      // Unknown or null anchors give 0, the same as "t".
      return 0;
   }

   private void append( RichText charBuffer, Element element ) {

      Element defaultProperties = J_2
            .getChildNodeByTagName( element, "a:defPPr" );

      if( defaultProperties != null )
         appendText( charBuffer, defaultProperties );

   }

   private void appendText( RichText charBuffer, Element defaultProperties ) {

      QI style = charBuffer.getStyle( );

      if( J_2.hasAttribute( defaultProperties, "algn" ) ) // ALIGNMENT
         style.setHorizontalAlignment(
               parseAlignment( J_2.getAttribute( defaultProperties, "algn" ) ) );

      if( J_2.hasAttribute( defaultProperties, "rtl" ) )
         style.setReadingOrder(
               J_2.getAttributeAsBoolean( defaultProperties, "rtl" )
                     ? 2
                     : 1 );

      NodeList runProperties = J_2
            .getChildNodesByTagName( defaultProperties, "a:defRPr" );
      T_2 sharedFont = _sheetContext.getDefaultFont( );
      if( runProperties != null ) {
         // Every a:defRPr builds its own font from the default; with a chart label set, each is
         // applied to the label in turn, so the last one wins.
         for( int index = 0; index < runProperties.getLength( ); index++ ) {
            T_2 newFont = new T_2(_sheetContext.getGroup( ));
            newFont.copy( sharedFont );
            applyRunProperties( newFont,
                  ( Element )( runProperties.item( index ) ) );
            _sheetContext.newFont( newFont );
            if( chartLabel != null )
               chartLabel.setFont( newFont );
         }
      }
   }

   private int parseAlignment( String val ) {

      if( val != null ) {
         if( val.equalsIgnoreCase( "ctr" ) )
            return 2;
         if( val.equalsIgnoreCase( "just" )
               || val.equalsIgnoreCase( "justLow" ) )
            return 5;
         if( val.equalsIgnoreCase( "dist" )
               || val.equalsIgnoreCase( "thaiDist" ) )
            return 7;
         if( val.equalsIgnoreCase( "dist" ) )
            return 4;
         if( val.equalsIgnoreCase( "l" ) )
            return 0;
         if( val.equalsIgnoreCase( "r" ) )
            return 3;
      }

      // Unrecognised or null alignments fall back to 0, the same as "l".
      return 0;
   }

   private void appendParagraphs( RichText charBuffer, Element element ) {

      NodeList paragraphs = J_2.getChildNodesByTagName( element, "a:p" );
      if( paragraphs != null ) {
         for( int index1 = 0; index1 < paragraphs.getLength( ); index1++ ) {
            Element nextParagraph = ( Element )paragraphs.item( index1 );
            // A null item stops processing of all remaining paragraphs.
            if( nextParagraph == null ) {
               return;
            }

            String charBufferVal = charBuffer.getText( );
            NI charBuffer1 = new NI( );
            PI runs = new PI( );

            // continue the existing text on a new line
            if( charBufferVal != null && charBufferVal.length( ) != 0 ) {
               // A non-empty buffer is continued in place along with its runs; an empty one is
               // replaced by a fresh NI and PI.
               charBuffer1 = ( NI )( charBuffer.getCharBuffer( ) );
               runs = charBuffer1.m_textRuns;
               charBuffer1.append( "\n" );
            }

            Element paragraphProperties = J_2.getChildNodeByTagName(
                  nextParagraph, "a:pPr" );

            // Only the first a:pPr found during a parse is applied; later paragraphs keep that
            // alignment and reading order.
            if( paragraphProperties != null && !defaultParagraphApplied ) {
               appendText( charBuffer, paragraphProperties );
               defaultParagraphApplied = true;
            }

            // the runs and line breaks in the order they come
            for( org.w3c.dom.Node child = nextParagraph.getFirstChild( ); child != null; child = child.getNextSibling( ) ) {
               if( child.getNodeName( ).equals( "a:br" ) )
                  charBuffer1.append( "\n" );
               else if( child.getNodeName( ).equals( "a:r" ) )
                  appendRun( charBuffer1, ( Element )child, runs );
            }

            // These fonts are registered with the context but are not attached to any run.
            NodeList runProperties = J_2.getChildNodesByTagName(
                  nextParagraph, "a:defRPr" );
            T_2 sharedFont1 = _sheetContext.getDefaultFont( );
            if( runProperties != null ) {
               for( int index2 = 0; index2 < runProperties.getLength( );
                     index2++ ) {
                  T_2 newFont = new T_2(_sheetContext.getGroup( ));
                  newFont.copy( sharedFont1 );
                  applyRunProperties( newFont,
                        ( Element )( runProperties.item( index2 ) ) );
                  _sheetContext.newFont( newFont );
               }
            }
            // Writes the run list back before the buffer is set on the RichText, so the fonts
            // added by appendRun travel with the text.
            charBuffer1.m_textRuns = runs;

            charBuffer.setCharBuffer( charBuffer1 );
            charBuffer.setRuns( runs );
         }
      }
   }

   private void applyRunProperties( T_2 font, Element runProperties ) {

      if( J_2.hasAttribute( runProperties, "b" ) )
         font.m_bBold = J_2.getAttributeAsBoolean( runProperties, "b" );

      if( J_2.hasAttribute( runProperties, "i" ) )
         font.m_bItalic = J_2.getAttributeAsBoolean( runProperties, "i" );
      // Any strike value other than noStrike turns strikeout on; likewise, any u value other than
      // none turns underline on.
      if( J_2.hasAttribute( runProperties, "strike" ) )
         font.m_bStrikeout = !J_2.getAttribute( runProperties, "strike" )
               .equalsIgnoreCase( "noStrike" );

      // sz is in hundredths of a point and is multiplied by 20 for storage; sz 1100 gives 11
      // points, stored as 220.
      if( J_2.hasAttribute( runProperties, "sz" ) )
         font.setSize( ( short )( J_2
               .getAttributeAsInt( runProperties, "sz" ) / ( 100.0 ) * 20 ) );
      if( J_2.hasAttribute( runProperties, "u" ) )
         font.m_bUnderline = !J_2.getAttribute( runProperties, "u" )
               .equalsIgnoreCase( "none" );

      Element solidFill = J_2.getChildNodeByTagName( runProperties,
            "a:solidFill" );
      if( solidFill != null ) {
         applySolidFill( font, solidFill );
      }

      Element typeface = J_2.getChildNodeByTagName( runProperties, "a:latin" );

      if( typeface != null )
         applyTypeface( font, typeface );

      // a:latin, a:ea and a:cs are applied in that order, so the last one present sets the final
      // font name and charset.
      typeface = J_2.getChildNodeByTagName( runProperties, "a:ea" );
      if( typeface != null )
         applyTypeface( font, typeface );

      typeface = J_2.getChildNodeByTagName( runProperties, "a:cs" );
      if( typeface != null )
         applyTypeface( font, typeface );
   }

   private void applySolidFill( T_2 font, Element runProperties ) {

      SZ color = null;
      int paletteIndex = 0;
      int fixedPaletteIndex = 0;
      // Without a ColorReader the fixed index stays 0 and is still mapped through the palette.
      if( fillReader instanceof ColorReader )
         fixedPaletteIndex = ( ( ColorReader )fillReader )
               .readSolidFill( runProperties );
      paletteIndex = _sheetContext.getPalette( )
            .getFixedPaletteIndex( fixedPaletteIndex );
      color = new SZ( paletteIndex );
      font.setColor(color);
   }

   private void applyTypeface( T_2 newFont, Element runProperties ) {

      if( J_2.hasAttribute( runProperties, "typeface" ) )
         newFont.setFontName( J_2
               .getAttribute( runProperties, "typeface" ) );
      if( J_2.hasAttribute( runProperties, "charset" ) )
         newFont.setCharSet(
               J_2.getAttributeAsInt( runProperties, "charset" ) );

   }

   private void appendRun( NI charBuffer, Element run, PI runs ) {

      // Taken before the text is appended, so the run's font starts at its first character; after
      // a five-character run "Hello", the next run's font is added at 5.
      int beginIndex = charBuffer.getLength( );
      Element textInRun;
      textInRun = J_2.getChildNodeByTagName( run, "a:t" );
      if( textInRun != null ) {
         charBuffer.append( J_2.getValue( textInRun ) );
      }

      Element runProperties;
      runProperties = J_2.getChildNodeByTagName( run, "a:rPr" );
      T_2 sharedFont = _sheetContext.getDefaultFont( );

      T_2 newFont = new T_2(_sheetContext.getGroup( ));

      newFont.copy( sharedFont );
      if( runProperties != null )
         applyRunProperties( newFont, runProperties );
      // Keeps the font returned by the context rather than the local copy, and attaches that one.
      newFont = _sheetContext.newFont( newFont );

      // On an empty run list the first font is set to cover the text from its start; later fonts
      // are added at their own offsets.
      if( runs.getNumFonts( ) == 0 )
         runs.setFont( newFont );
      else
         runs.addFont( newFont, beginIndex );

   }
}
