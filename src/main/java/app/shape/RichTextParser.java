package app.shape;

import B.MZ;
import P.T_2;
import app.text.PaletteColor;
import app.text.RichText;
import app.text.RunInfo;
import CI.NZ;
import P.PI;
import P.QI;
import app.xml.XmlHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RichTextParser {
   Book _sheetContext;

   Object fillReader;

   private boolean defaultParagraphApplied;

   private boolean appended;

   private boolean textAppended;

   MZ chartLabel;

   protected static double ROTATION_UNIT = 60000.0;

   static int ATTR_NONE = 0;

   static int ATTR_BOOLEAN = 1;

   static int ATTR_DOUBLE = 2;

   static int ATTR_INT = 3;

   static int NODE_CHAR_BUFFER = 4;

   static int NODE_CHILD_BY_TAG = 5;

   static int NODE_CHILDREN_BY_TAG = 6;

   public RichTextParser( Book sheetContext, Object fillReader ) {
      _sheetContext = sheetContext;
      this.fillReader = fillReader;
      defaultParagraphApplied = false;
      appended = false;
      textAppended = false;
   }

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
      defaultParagraphApplied = false;
      appended = false;
      textAppended = false;
   }

   private void applyBodyProperties( QI style, Element element ) {
      Element bodyPr = XmlHelper.getChildNodeByTagName( element, "a:bodyPr" );
      if( bodyPr != null ) {
         if( XmlHelper.hasAttribute( bodyPr, "anchor" ) )
            style.setVerticalAlignment( parseAnchor( XmlHelper.getAttribute( bodyPr, "anchor" ) ) );

         if( XmlHelper.hasAttribute( bodyPr, "vert" ) ) {
            int vertVal = parseVertical( XmlHelper.getAttribute( bodyPr, "vert" ) );
            if( vertVal != ATTR_BOOLEAN ) {
               style.setOrientationType( vertVal );
            }
         }
         if( XmlHelper.hasAttribute( bodyPr, "rot" ) ) {
            style.setOrientationValue( -( int )( XmlHelper.getAttributeAsDouble(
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

      return 0;
   }

   private void append( RichText charBuffer, Element element ) {

      Element defaultProperties = XmlHelper
            .getChildNodeByTagName( element, "a:defPPr" );

      if( defaultProperties != null )
         appendText( charBuffer, defaultProperties );

   }

   private void appendText( RichText charBuffer, Element defaultProperties ) {

      QI style = charBuffer.getStyle( );

      if( XmlHelper.hasAttribute( defaultProperties, "algn" ) ) // ALIGNMENT
         style.setHorizontalAlignment(
               parseAlignment( XmlHelper.getAttribute( defaultProperties, "algn" ) ) );

      if( XmlHelper.hasAttribute( defaultProperties, "rtl" ) )
         style.setReadingOrder(
               XmlHelper.getAttributeAsBoolean( defaultProperties, "rtl" )
                     ? 2
                     : 1 );

      NodeList runProperties = XmlHelper
            .getChildNodesByTagName( defaultProperties, "a:defRPr" );
      T_2 sharedFont = _sheetContext.getDefaultFont( );
      if( runProperties != null ) {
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

      return 0;
   }

   private void appendParagraphs( RichText charBuffer, Element element ) {

      NodeList paragraphs = XmlHelper.getChildNodesByTagName( element, "a:p" );
      if( paragraphs != null ) {
         for( int index1 = 0; index1 < paragraphs.getLength( ); index1++ ) {
            Element nextParagraph = ( Element )paragraphs.item( index1 );
            if( nextParagraph == null ) {
               return;
            }

            String charBufferVal = charBuffer.getText( );
            NZ charBuffer1 = new NZ( );
            PI runs = new PI( );

            // continue the existing text on a new line
            if( charBufferVal != null && charBufferVal.length( ) != 0 ) {
               charBuffer1 = ( NZ )( charBuffer.getCharBuffer( ) );
               runs = charBuffer1.m_textRuns;
               charBuffer1.append( "\n" );
            }
            if( XmlHelper.getChildNodeByTagName( element, "a:br" ) != null )
               charBuffer.getCharBuffer( ).append( "\n" );

            Element paragraphProperties = XmlHelper.getChildNodeByTagName(
                  nextParagraph, "a:pPr" );

            if( paragraphProperties != null && !defaultParagraphApplied ) {
               appendText( charBuffer, paragraphProperties );
               defaultParagraphApplied = true;
            }

            NodeList textRuns = XmlHelper.getChildNodesByTagName( nextParagraph,
                  "a:r" );

            RunInfo[] placeHolder = new RunInfo[ textRuns.getLength( ) ];
            for( int index2 = 0; index2 < placeHolder.length; index2++ ) {
               placeHolder[ index2 ] = new RunInfo( );
               appendRun( charBuffer1, ( Element )textRuns.item( index2 ),
                     runs );
            }

            NodeList runProperties = XmlHelper.getChildNodesByTagName(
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
            charBuffer1.m_textRuns = runs;

            charBuffer.setCharBuffer( charBuffer1 );
            charBuffer.setRuns( runs );
         }
      }
   }

   private void applyRunProperties( T_2 font, Element runProperties ) {

      if( XmlHelper.hasAttribute( runProperties, "b" ) )
         font.m_bBold = XmlHelper.getAttributeAsBoolean( runProperties, "b" );

      if( XmlHelper.hasAttribute( runProperties, "i" ) )
         font.m_bItalic = XmlHelper.getAttributeAsBoolean( runProperties, "i" );
      if( XmlHelper.hasAttribute( runProperties, "strike" ) )
         font.m_bStrikeout = !XmlHelper.getAttribute( runProperties, "strike" )
               .equalsIgnoreCase( "noStrike" );

      if( XmlHelper.hasAttribute( runProperties, "sz" ) )
         font.setSize( ( short )( XmlHelper
               .getAttributeAsInt( runProperties, "sz" ) / ( 100.0 ) * 20 ) );
      if( XmlHelper.hasAttribute( runProperties, "u" ) )
         font.m_bUnderline = !XmlHelper.getAttribute( runProperties, "u" )
               .equalsIgnoreCase( "none" );

      Element solidFill = XmlHelper.getChildNodeByTagName( runProperties,
            "a:solidFill" );
      if( solidFill != null ) {
         applySolidFill( font, solidFill );
      }

      Element typeface = XmlHelper.getChildNodeByTagName( runProperties, "a:latin" );

      if( typeface != null )
         applyTypeface( font, typeface );

      typeface = XmlHelper.getChildNodeByTagName( runProperties, "a:ea" );
      if( typeface != null )
         applyTypeface( font, typeface );

      typeface = XmlHelper.getChildNodeByTagName( runProperties, "a:cs" );
      if( typeface != null )
         applyTypeface( font, typeface );
   }

   private void applySolidFill( T_2 font, Element runProperties ) {

      PaletteColor color = null;
      int paletteIndex = 0;
      int fixedPaletteIndex = 0;
      if( fillReader instanceof FillReader )
         fixedPaletteIndex = ( ( FillReader )fillReader )
               .readSolidFill( runProperties );
      paletteIndex = _sheetContext.getPalette( )
            .getFixedPaletteIndex( fixedPaletteIndex );
      color = new PaletteColor( paletteIndex );
      font.setColor(color);
   }

   private void applyTypeface( T_2 newFont, Element runProperties ) {

      if( XmlHelper.hasAttribute( runProperties, "typeface" ) )
         newFont.setFontName( XmlHelper
               .getAttribute( runProperties, "typeface" ) );
      if( XmlHelper.hasAttribute( runProperties, "charset" ) )
         newFont.setCharSet(
               XmlHelper.getAttributeAsInt( runProperties, "charset" ) );

   }

   private void appendRun( NZ charBuffer, Element run, PI runs ) {

      int beginIndex = charBuffer.getLength( );
      Element textInRun;
      textInRun = XmlHelper.getChildNodeByTagName( run, "a:t" );
      if( textInRun != null ) {
         charBuffer.append( XmlHelper.getValue( textInRun ) );
      }

      Element runProperties;
      runProperties = XmlHelper.getChildNodeByTagName( run, "a:rPr" );
      T_2 sharedFont = _sheetContext.getDefaultFont( );

      T_2 newFont = new T_2(_sheetContext.getGroup( ));

      newFont.copy( sharedFont );
      if( runProperties != null )
         applyRunProperties( newFont, runProperties );
      newFont = _sheetContext.newFont( newFont );

      if( runs.getNumFonts( ) == 0 )
         runs.setFont( newFont );
      else
         runs.addFont( newFont, beginIndex );

   }
}
