/*
 * Renders a chart to pixels and writes them in several image formats. renderChart picks a palette,
 * draws the chart through the W_2 drawer onto an offscreen AWT image (or onto a supplied
 * Graphics), and prepareExtractedPixels copies the drawn pixels into pending buffers.
 * getEncodedImage consumes those buffers once and caches the result as an indexed G.B_2 image,
 * with a palette of at most maxColors entries, or as a direct RGB image. buildImage also stores
 * paletteColors, which the BMP, DIB, EPS and PDF writers read afterwards. writeImage dispatches on
 * a format name, and each writer calls getEncodedImage itself, so setImageDrawer and a render must
 * come before any write.
 */
package com.selnotia;

import T.CZ;
import CI.AD;
import app.core.ResourceException;
import CI.EJ;
import CI.JD;
import CI.X_2;

import G.F_2;
import G.S_2;

import P.HI;
import P.QZ;

import S.Q_2;

import T.HS;
import T.MS;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Instance fields carry state from renderChart to the writers, so a render and the writes that
 * follow must use the same instance. The palette setters exclude one another because each starts
 * with resetPalettes.
 */
public class ChartImageEncoder extends JD
{
/**
 * Offscreen image made by createImage and drawn into by renderChart; it is cleared after pixel
 * extraction when destroyImage is set.
 */
private Image image = null;

  /**
   * Size of the last offscreen image, or of the source image in encodePNG; buildImage and
   * buildRgbImage stamp these values on every image they build.
   */
  private int imageWidth = 0;
  private int imageHeight = 0;

  /**
   * Palette the offscreen image is created with and that extracted pixels are mapped to. When it
   * is null, getEncodedImage derives a palette from the pixels or, in all-colors mode, keeps them
   * as RGB.
   */
  private BI.E_2 activePalette = null;

  /**
   * Palette read from the component during renderChart; getUiColorSet turns it into the set of
   * protected UI colors.
   */
  private P.UI uiPalette = null;

  /**
   * Colors counted by the analysis pass that are not used as the image palette;
   * isFinalPaletteColor protects them from merging and truncation.
   */
  private BI.E_2 finalPalette = null;

  /**
   * Set by useAllColors; while no active palette exists, the image stays 24-bit RGB and GIF output
   * is refused.
   */
  private boolean allColors = false;

  /**
   * When true, BMP and EPS output use the fewest bits per pixel that the palette length allows,
   * instead of always 8.
   */
  private boolean packBits = true;

  private boolean antiAliasing = false;

  /**
   * Selects RLE8 compression for BMP and DIB output of indexed images, and the RunLengthDecode
   * filter in level-2 EPS.
   */
  private boolean rle = false;

  /**
   * Resolution recorded by renderChart; writeEpsHeader uses it to convert pixels to points.
   */
  private int dpiX = 96;
  private int dpiY = 96;

  private boolean reducePalette = true;

  /**
   * Origin passed to the image map before each render.
   */
  private int offsetX = 0;
  private int offsetY = 0;

  /**
   * Lazily built set over smallPalette; its colors are kept out of palette reduction while
   * useSmallPalette is true.
   */
  private BI.E_2 smallColorSet = null;

  private boolean useSmallPalette = true;

  /**
   * Lazily built set over largePalette, used as the whole palette when useFixedPalette is set.
   */
  private BI.E_2 largeColorSet = null;

  private boolean useFixedPalette = false;

  /**
   * Palette given through setPalette, with alpha forced opaque; renderChart makes it the active
   * palette.
   */
  private BI.E_2 userPalette = null;

  /**
   * Palette of the last image made by buildImage, or null after buildRgbImage. The BMP, EPS and
   * PDF writers and getPalette read it, so it must belong to the image that getEncodedImage
   * returns.
   */
  private int[] paletteColors = null;

  /**
   * Cached result of getEncodedImage; it is rebuilt only when new pixels are pending.
   */
  private G.B_2 encodedImage = null;

  /**
   * Upper bound for palettes derived from pixels. setOptimizedPalette sets it within 1 to 256, and
   * resetPalettes sets it to -1.
   */
  private int maxColors = 256;

  /**
   * Lowest bit depth per channel that buildPalettedImage tries before it falls back to merging
   * colors; with 6 it tries 7 bits and then 6.
   */
  private int minBits = 6;

  /**
   * Drawer that paints the chart onto a canvas or Graphics; renderChart goes to
   * throwGeneralException without it.
   */
  private W_2 imageDrawer = null;

  /**
   * When set, renderChart draws straight onto this Graphics, and no offscreen image or pixel data
   * is produced.
   */
  private Graphics directGraphics = null;

  /**
   * Makes renderChart use a 256-level gray palette.
   */
  private boolean useGrayscale = false;

  /**
   * Color that clears the offscreen image before drawing; getFillColor supplies the fallbacks when
   * it is null.
   */
  private Color fillColor = null;

  /**
   * Color made transparent in built images and clipped out of EPS output. It also serves as the
   * fill color when fillColor is null, and it is protected from palette reduction.
   */
  private Color backgroundColor = null;

  private F_2 rleEncoder = null;

  /**
   * Whether prepareExtractedPixels copies pixels out of the offscreen image; encode turns it off
   * when only an image map is wanted.
   */
  private boolean extractPixels = true;

  /**
   * Image map filled during drawing; it is non-null exactly when image map creation is enabled.
   */
  private HI imageMap = null;

  /**
   * Colors that reducePalette keeps unchanged, through isSmallPaletteColor, while useSmallPalette
   * is true.
   */
  private static int[] smallPalette = new int[] {
     -16777216
    ,-16776961
    ,-16711936
    ,-16711681
    ,-65536
    ,-65281
    ,-256
    ,-1
    ,-16777088
    ,-16744448
    ,-16744320
    ,-8388608
    ,-8388480
    ,-8355840
    ,-8355712
    ,-4144960
    };

  /**
   * Fixed palette, used in full when useFixedPalette is set.
   */
  private static int[] largePalette = new int[] {
     -1
    , -52   , -103  , -154  , -205  , -256  , -13057, -13108, -13159, -13210, -13261, -13312, -26113, -26164
    , -26215, -26266, -26317, -26368, -32640, -39169, -39220, -39271, -39322, -39373, -39424, -52225, -52276
    , -52327, -52378, -52429, -52480, -65281, -65332, -65383, -65434, -65485, -65536, -3342337, -3342388
    , -3342439,  -3342490 , -3342541 , -3342592 , -3355393 , -3355444 , -3355495 , -3355546, -3355597 
    , -3355648 , -3368449 , -3368500 , -3368551 , -3368602 , -3368653 , -3368704 , -3381505 , -3381556
    , -3381607 , -3381658 , -3381709 , -3381760 , -3394561 , -3394612 , -3394663 , -3394714 , -3394765 
    , -3394816 , -3407617 , -3407668 , -3407719 , -3407770 , -3407821 , -3407872 , -4144960 , -6684673 
    , -6684724 , -6684775 , -6684826 , -6684877 , -6684928 , -6697729 , -6697780 , -6697831 , -6697882 
    , -6697933 , -6697984 , -6710785 , -6710836 , -6710887 , -6710938 , -6710989 , -6711040 , -6723841 
    , -6723892 , -6723943 , -6723994 , -6724045 , -6724096 , -6736897 , -6736948 , -6736999 , -6737050 
    , -6737101 , -6737152 , -6749953 , -6750004 , -6750055 , -6750106 , -6750157 , -6750208 , -6908266 
    , -8355712 , -8355840 , -8388480 , -8388608 , -10027009, -10027060, -10027111, -10027162, -10027213
    , -10027264, -10040065, -10040116, -10040167, -10040218, -10040269, -10040320, -10053121, -10053172
    , -10053223, -10053274, -10053325, -10053376, -10066177, -10066228, -10066279, -10066330, -10066381
    , -10066432, -10079233, -10079284, -10079335, -10079386, -10079437, -10079488, -10092289, -10092340
    , -10092391, -10092442, -10092493, -10092544, -12566464, -13369345, -13369396, -13369447, -13369498
    , -13369549, -13369600, -13382401, -13382452, -13382503, -13382554, -13382605, -13382656, -13395457
    , -13395508, -13395559, -13395610, -13395661, -13395712, -13408513, -13408564, -13408615, -13408666
    , -13408717, -13408768, -13421569, -13421620, -13421671, -13421722, -13421773, -13421824, -13434625
    , -13434676, -13434727, -13434778, -13434829, -13434880, -16711681, -16711732, -16711783, -16711834
    , -16711885, -16711936, -16724737, -16724788, -16724839, -16724890, -16724941, -16724992, -16737793,
     -16737844, -16737895, -16737946, -16737997, -16738048, -16744320, -16744448, -16750849, -16750900
    , -16750951, -16751002, -16751053, -16751104, -16763905, -16763956, -16764007, -16764058, -16764109
    , -16764160, -16776961, -16777012, -16777063, -16777088, -16777114, -16777165, -16777216
    };

  public ChartImageEncoder ()
  {
    // the screen resolution is queried but not used
    try
    {
      // The catch also absorbs HeadlessException, which getScreenResolution throws when no display
      // is available, so construction still succeeds.
      Toolkit.getDefaultToolkit().getScreenResolution();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Encodes a chart embedded in a workbook shape as PNG without using any renderChart state. The
   * book converts the shape's two-cell anchor to a pixel rectangle, and only that rectangle's
   * width and height size the generated image.
   */
  public void encode(CZ book, ChartShape chartshape, OutputStream os)
  throws Exception
  {
    HS obj = (HS)chartshape.grObject;
    Rectangle rectangle = new Rectangle();
    MS twoCellsAnchor = obj.getPos();
    book.objectPosToPixels(twoCellsAnchor.getX1(), twoCellsAnchor.getY1(), twoCellsAnchor.getX2(), twoCellsAnchor.getY2(), rectangle);
    FI_2 imgGen = FI_2.create(obj.getFcChartImpl().getChart(), rectangle.width, rectangle.height);
    imgGen.encode("png", null, os, null, 72, 72);
  }

  /**
   * Returns the field itself, so the result follows the last built image and is null for RGB
   * images or before any build.
   */
  public int[] getPalette ()
  {
    return paletteColors;
  }

  public boolean isCreateImageMap ()
  {
    return imageMap != null;
  }

  public void setAntiAliasing (boolean b)
  {
    antiAliasing = b;
  }

  public void setBackgroundColor (Color color)
  {
    backgroundColor = color;
  }

  public void setCreateImageMap (boolean b)
  {
    // Enabling creates a fresh HI each time, replacing any previous map object.
    imageMap = (b ? new HI() : null);
  }

  /**
   * Accepts 1 to 256 colors. The palette is then derived from the drawn pixels and reduced to this
   * size when more distinct colors occur.
   */
  public void setOptimizedPalette (int nColors) throws ResourceException
  {
    if ((nColors <= 0) || (nColors > 256))
      throwBadArgument();

    resetPalettes();

    this.maxColors = nColors;
  }

  /**
   * Accepts 1 to 256 colors.
   */
  public void setPalette (int[] colors) throws ResourceException
  {
    if ((colors == null) || (colors.length == 0) || (colors.length > 256))
      throwBadArgument();

    resetPalettes();
    userPalette = new BI.E_2(null, true, false, false);

    // Each color is made opaque with 255 << 24 so that it compares equal to extracted pixels,
    // whose alpha prepareExtractedPixels forces to 0xFF.
    for (int i = 0; i < colors.length; i++)
    	userPalette.add(255 << 24 | colors[i]);

    userPalette.shrink();
  }

  /**
   * All-colors mode applies only while no active palette exists, and renderChart's analysis pass
   * can still produce one when the chart uses 256 colors or fewer.
   */
  public void useAllColors ()
  {
    resetPalettes();
    allColors = true;
  }

  /**
   * The DIB part is built in memory first because the file header needs the total size. Example:
   * 10x2 pixels with 3 colors and packBits give 4 bits per pixel and 5 bytes per row padded to 8.
   * buf then holds 40 + 12 + 16 = 68 bytes, fileSize is 82, and offset is 54 + 12 = 66.
   */
  public void writeBMP (OutputStream os)
  throws IOException, ResourceException
  {
    if (os == null)
      throwBadArgument();

    G.B_2 bmpImg = getEncodedImage();

    if (bmpImg == null)
      throwGeneralException();

    ByteArrayOutputStream buf = new ByteArrayOutputStream(4096);
    writeDibData(buf, bmpImg);
    buf.close();

    // 'B' and 'M' form the file signature; every header number after them is little-endian.
    writeByte(os, 'B');
    writeByte(os, 'M');

    // The 14-byte file header plus the 40-byte info header. The palette (4 bytes per entry) is
    // added to the pixel-data offset only for indexed images. fileSize is taken before that
    // addition, and buf already contains the info header and the palette.
    int offset = 14 + 40;
    int fileSize = 14 + buf.size();

    if (bitCount(bmpImg) < 24)
    	offset += (paletteColors.length << 2);

    writeInt(os, fileSize);
    // Both reserved header fields are written as zero.
    writeShort(os, 0);
    writeShort(os, 0);
    writeInt(os, offset);
    os.write(buf.toByteArray(), 0, buf.size());
  }

  /**
   * Writes the bitmap without the 14-byte file header: info header, palette and rows.
   */
  public void writeDIB (OutputStream os)
  throws IOException, ResourceException
  {
    if (os == null)
      throwBadArgument();

    G.B_2 bmpImg = getEncodedImage();

    if (bmpImg == null)
      throwGeneralException();

    writeDibData(os, bmpImg);
  }

  /**
   * Format 1 writes level-1 grayscale hex data, while formats 2 and 3 write the same level-2 color
   * output. Any other number goes to throwBadArgument.
   */
  public void writeEPSIMG (OutputStream os, int nFormat)
  throws IOException, ResourceException
  {
    if (os == null)
      throwBadArgument();

    G.B_2 eppImg = getEncodedImage();

    if (eppImg == null)
      throwGeneralException();

    switch (nFormat)
    {
      case 1:
      {
        writeEps1(os, eppImg);
        break;
      }
      case 2:
      {
        writeEps2(os, eppImg);
        break;
      }
      case 3:
      {
        writeEps3(os, eppImg);
        break;
      }
      default:
      {
        throwBadArgument();
        break;
      }
    }
  }

  /**
   * Names are matched without regard to case. GIF and RLEGIF share one encoder, and an unknown
   * name writes nothing.
   */
  public void writeImage (OutputStream os, String mimeType)
  throws IOException, ResourceException, ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    if ((os == null) || (mimeType == null))
      throwBadArgument();

    if (mimeType.equalsIgnoreCase("GIF") || mimeType.equalsIgnoreCase("image/gif"))
    {
      writeRLEGIF(os);
    }
    else
    if (mimeType.equalsIgnoreCase("PNG") || mimeType.equalsIgnoreCase("image/png"))
    {
      writePNG(os);
    }
    else
    if (mimeType.equalsIgnoreCase("RLEGIF") || mimeType.equalsIgnoreCase("image/rlegif"))
    {
      writeRLEGIF(os);
    }
    else
    if (mimeType.equalsIgnoreCase("RAW"))
    {
      writeRaw(os);
    }
    else
    if (mimeType.equalsIgnoreCase("DIB"))
    {
      writeDIB(os);
    }
    else
    if (mimeType.equalsIgnoreCase("BMP"))
    {
      writeBMP(os);
    }
    else
    if (mimeType.equalsIgnoreCase("EPSIMG1"))
    {
      writeEPSIMG(os, 1);
    }
    else
    if (mimeType.equalsIgnoreCase("EPSIMG2"))
    {
      writeEPSIMG(os, 2);
    }
    else
    if (mimeType.equalsIgnoreCase("EPSIMG3"))
    {
      writeEPSIMG(os, 3);
    }
    else
    if (mimeType.equalsIgnoreCase("PDFIMG"))
    {
      writePdfImage(os);
    }
  }

  public void writeImageMap (OutputStream os)
  throws ResourceException
  {
    if (os == null)
      throwBadArgument();

    writeImageMapData(null, os);
  }

  public void writePNG (OutputStream os)
  throws IOException, ResourceException
  {
    if (os == null)
      throwBadArgument();

    G.B_2 pngImg = getEncodedImage();

    if (pngImg == null)
      throwGeneralException();

    // S_2 builds the whole PNG in memory, and it is written in one call.
    os.write(pngEncoder().encode(pngImg));
  }

  public void writeRaw (OutputStream os)
  throws IOException, ResourceException
  {
    if (os == null)
      throwBadArgument();

    G.B_2 img = getEncodedImage();

    if (img == null)
      throwGeneralException();

    // When m_nColorType is 1, the byte buffer is written as it is; otherwise each int pixel is
    // written as four little-endian bytes through writeInt.
    if (img.m_nColorType == 1)
      os.write(img.m_bImage);
    else
    {
      for (int i = 0; i < img.m_iImage.length; i++)
        writeInt(os, img.m_iImage[i]);
    }
  }

  private boolean isAllColorsMode()
  {
	  // An active palette makes getEncodedImage build an indexed image even when allColors is set,
	  // so this mode counts only while none exists.
	  return allColors && activePalette == null;
  }

  public void writeRLEGIF (OutputStream os)
  throws IOException, ResourceException
  {
    if (os == null)
      throwBadArgument();

    // GIF holds at most 256 colors, so error 67 is raised for any setting that can give more.
    // These are all-colors mode, a palette with over 256 entries, or a derived palette allowed
    // above 256.
    if (isAllColorsMode() // all 16M colors
    	|| (activePalette != null && activePalette.getSize() > 256)
    	|| (userPalette != null && userPalette.getSize() > 256)
    	|| (!useFixedPalette && !useGrayscale && maxColors > 256))
    {
    	throwSXException((short) 67);
    }

    G.B_2 gifImg = getEncodedImage();

    if(gifImg == null)
        throwGeneralException();

    os.write(rleEncoder().encode(gifImg));
  }

  private Color getFillColor()
  {
    // Precedence is fillColor, then backgroundColor, then white.
    return (fillColor== null) ? ((backgroundColor == null) ? Color.white : backgroundColor) : fillColor;
  }

  /**
   * Chooses the palette, creates the offscreen image, clears it with the fill color and draws the
   * chart, then extracts pixels for getEncodedImage. Palette priority is the fixed palette, then
   * the user palette, then gray, then a dry run that counts the colors the chart uses. pixelResX
   * and pixelResY take effect only when both are positive; otherwise the canvas's own resolution
   * is recorded.
   */
  void renderChart(BaseComponent gfx,
                   int width,
                   int height,
                   double pixelResX,
                   double pixelResY)
  throws ResourceException
  {
    if (imageDrawer == null)
      throwGeneralException();

    if (directGraphics == null)
    {
        // Reset so that a palette from an earlier render does not carry into this one.
        activePalette = null;

        gfx.initColors();

        uiPalette = gfx.getPalette();
        // Cleared so that getUiColorSet rebuilds the UI color set from this render's palette.
        uiColorSet = null;

        if (useFixedPalette)
          activePalette = getLargeColorSet();
        else
        if (userPalette != null)
          activePalette = userPalette;
        else
        if (useGrayscale)
        {
          activePalette = new BI.E_2(null, true, false, false);

          // Level i has i in each channel, so level 128 gives 0xFF808080.
          for (int i = 0; i < 256; i++)
          	activePalette.add((255 << 24) | (i << 16) | (i << 8) | i);

          activePalette.shrink();
        }
        else
        {
          // Q_2 is handed to the drawer in place of a real canvas, and the colors it collects are
          // read back as the candidate palette.
          Q_2 qAnalizer = new Q_2(gfx.getGroup());
          qAnalizer.setDoTextLayout(false);

          if ((pixelResX > 0) && (pixelResY > 0))
            qAnalizer.setPixelRes(pixelResX, pixelResY);

          qAnalizer.setCountColors(gfx.getView().getPalette());

          // The dry run's colors become the palette only if there are at most 256 and the fill
          // color fits as well; otherwise the palette stays null and colors are derived from the
          // pixels later.
          if (imageDrawer.encodeDraw(qAnalizer))
          {
            activePalette = qAnalizer.getColors();

            if (activePalette != null)
            {
              if (activePalette.getSize() > 256)
                activePalette = null;
              else
              {
                int fillRGB = getFillColor().getRGB();

                // The fill color must be in the palette because the image is cleared with it. With
                // 256 entries already taken there is no room, so the palette is dropped.
                if (activePalette.find(fillRGB) < 0)
                  if (activePalette.getSize() >= 256)
                    activePalette = null;
                  else
                  	activePalette.add(fillRGB);

                if (activePalette != null)
                  activePalette.shrink();
              }
            }
          }

          // In this case the counted colors are not used as the palette. They move to
          // finalPalette, which isFree protects during reduction, and the image is drawn without a
          // palette.
          if ((activePalette != null) && (!reducePalette || antiAliasing))
          {
            finalPalette = activePalette;
            finalPalette.setSorted(true);
            activePalette = null;
          }
        }

        BI.E_2 savedColors = activePalette;
        createImage(width, height);
        activePalette = savedColors;

        if (image != null)
        {
          // Clearing first gives every pixel the chart leaves untouched the fill color, which the
          // palette contains.
          Graphics ig = image.getGraphics();
          ig.setColor(getFillColor());
          ig.fillRect(0, 0, width, height);

          P.L_2 canvas = gfx.getDC(ig);
          canvas.setScaleBrushes(true);

          // Explicit resolutions are rounded through P.L_2.round into dpiX and dpiY, which later
          // size the EPS bounding box.
          if ((pixelResX > 0) && (pixelResY > 0))
          {
            canvas.setPixelRes(pixelResX, pixelResY);

            dpiX = (int)P.L_2.round(pixelResX);
            dpiY = (int)P.L_2.round(pixelResY);
          }
          else
          {
            dpiX = canvas.getActualPixelsX();
            dpiY = canvas.getActualPixelsY();
          }

          canvas.setAntialiasing( antiAliasing ? (short) 1 : (short) 0);

          // The image map is attached before drawing so that hit areas are recorded while the
          // chart is drawn.
          applyImageMap(canvas, offsetX, offsetY);

          // encodeDraw reports whether it drew on the canvas. On false, the chart is drawn again
          // through plain AWT Graphics with the anti-aliasing hint, and pixels are extracted a
          // second time so that the pending data reflects that drawing.
          boolean bDrawn = imageDrawer.encodeDraw(canvas);

          gfx.release(canvas);
          prepareExtractedPixels();
          ig.dispose();

          if (!bDrawn)
          {
            ig = image.getGraphics();

            if (ig  instanceof Graphics2D)
            	((Graphics2D)ig).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            			antiAliasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);

            imageDrawer.encodeDraw(ig);
            prepareExtractedPixels();
            ig.dispose();
          }
        }
      } // if (directGraphics == null)
    else
    {
      // The direct path sets up resolution and anti-aliasing the same way, but uses no palette,
      // fill, image map or pixel extraction, so getEncodedImage gets nothing new to build.
      P.L_2 canvas = gfx.getDC(directGraphics);

      if ((pixelResX > 0) && (pixelResY > 0))
      {
        canvas.setPixelRes(pixelResX, pixelResY);

        dpiX = (int)P.L_2.round(pixelResX);
        dpiY = (int)P.L_2.round(pixelResY);
      }
      else
      {
        dpiX = canvas.getActualPixelsX();
        dpiY = canvas.getActualPixelsY();
      }

      canvas.setAntialiasing( antiAliasing ? (short) 1 : (short) 0);
      boolean bDrawn = imageDrawer.encodeDraw(canvas);
      gfx.release(canvas);

      if (!bDrawn)
      {
        if (directGraphics  instanceof Graphics2D)
        	((Graphics2D)directGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        			antiAliasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);

    	  imageDrawer.encodeDraw(directGraphics);
      }
    }
  }

  /**
   * Does nothing unless at least one output is given. Example: with os null and outImageMap set,
   * the chart is rendered only to collect the image map, and extractPixels is false so no pixel
   * copy is made.
   */
  public void encode (BaseComponent gfx,
                      int width,
                      int height,
                      double pixelResX,
                      double pixelResY,
                      String mimeType,
                      OutputStream os,
                      OutputStream outImageMap
                      )
  throws IOException, ResourceException, ClassNotFoundException, IllegalAccessException, InstantiationException
  {

    if ((os != null) || (outImageMap != null))
    {
      // Must come before renderChart, which attaches the map while drawing.
      setCreateImageMap(outImageMap != null);
      extractPixels = (os != null);

      renderChart(gfx, width, height, pixelResX, pixelResY);

      if (os != null)
        writeImage(os, mimeType);

      if (outImageMap != null)
        writeImageMap(outImageMap);
    }
  } // encode()

  private void writeImageMapData (InputStream is, OutputStream os)
  throws ResourceException
  {
  }

  /**
   * When enabled, the map is initialised with the offsets before each render; when disabled, the
   * canvas map is set to null.
   */
  protected void applyImageMap (P.L_2 g, int offsetX, int offsetY)
  {
    if (isCreateImageMap())
    {
      imageMap.init(offsetX, offsetY);
      g.setImageMap(imageMap);
    }
    else
    	g.setImageMap(null);
  }

  /**
   * Bit depth of the offscreen image; writeDibData compares against it to write one-byte-per-pixel
   * rows unpacked.
   */
  private static int indexedBits ()
  {
    return 8;
  }

  private void createImage (int width, int height)
  {
	  imageWidth = width;
	  imageHeight = height;

	  // A null palette is passed when no palette is active.
	  int[] palette = (activePalette == null) ? null : activePalette.getArray();
	  int bitCount = indexedBits();

	  if (bitCount < 8)
		  width = bytesPerRow(bitCount, width) * (8 / bitCount);

	  image = BaseComponent.getJDKAdapter().createImage(bitCount, palette, width, height);
  }

  private BI.E_2 uiColorSet = null;

  /**
   * Built lazily from uiPalette with alpha forced opaque; renderChart clears it on each render.
   */
  private BI.E_2 getUiColorSet ()
  {
	  if (uiColorSet == null && uiPalette != null)
	  {
		  uiColorSet = new BI.E_2(null, true, false, false);

	    for (int i = 0; i < P.UI.getNumColors(); i++)
        uiColorSet.add(255 << 24 | uiPalette.getRGB(i));

	    uiColorSet.shrink();
	  }

	  return uiColorSet;
  }

  private BI.E_2 getSmallColorSet ()
  {
    if (smallColorSet == null)
    {
      smallColorSet = new BI.E_2(smallPalette, true, false, false);
      smallColorSet.shrink();
    }

    return smallColorSet;
  }

  private BI.E_2 getLargeColorSet ()
  {
    if (largeColorSet == null)
    {
      largeColorSet = new BI.E_2(largePalette, true, false, false);
      largeColorSet.shrink();
    }

    return largeColorSet;
  }

  private static int alpha (int rgb)
  {
    // Channel extractors for ARGB ints; each result lies in 0 to 255.
    return  rgb >>> 24 & 0xFF;
  }

  private static int red (int rgb)
  {
    return  rgb  >> 16 & 0xFF;
  }

  private static int green (int rgb)
  {
    return  rgb  >> 8 & 0xFF;
  }

  private static int blue (int rgb)
  {
    return  rgb &  0xFF;
  }

  /**
   * Manhattan distance over red, green and blue that ignores alpha, ranging from 0 to 765.
   * Example: 0xFF0000 against 0x800000 gives 127.
   */
  private static int colorDistance (int c1, int c2)
  {
    return Math.abs(red(c1) - red(c2)) +
          Math.abs(green(c1) - green(c2)) +
          Math.abs(blue(c1) - blue(c2));
  }

  /**
   * An exact match wins first; otherwise the first entry with the smallest distance is returned.
   * The palette must not be empty, as entry 0 seeds the search.
   */
  private static int nearestIndex(BI.E_2 palette, int rgb)
  {
    int posExact = palette.find(rgb);

    if (posExact >= 0)
      return posExact;

    int nearestPos = 0;
    int nearestDiff = colorDistance(rgb, palette.get(0));

    for (int i = 1; i < palette.getSize(); i++)
    {
      int diff = colorDistance(rgb, palette.get(i));

      if (diff < nearestDiff)
      {
        nearestPos = i;
        nearestDiff = diff;
      }
    }

    return nearestPos;
  }


  /**
   * Rounds a / b half up using one extra decimal digit: divRound(7, 2) is (35 + 5) / 10 = 4, and
   * divRound(1, 3) is (3 + 5) / 10 = 0. It expects a non-negative a and a positive b.
   */
  private static int divRound(int a, int b)
  {
    return  (a * 10 / b + 5) / 10;
  }

  /**
   * Finds, among the first len entries other than index itself, the one nearest to it; equal
   * distances go to the less frequent entry.
   */
  private static int nearestOther(BI.E_2 palette, int len, int index)
  {
    int nearestPos = 0;
    int nearestDiff = Integer.MAX_VALUE;
    int nearestFreq = 0;
    int rgb = palette.get(index);

    for (int i = 0; i < len; i++)
    {
      if (index != i)
      {
        int diff = colorDistance(rgb, palette.get(i));

        if ((diff < nearestDiff) ||
            ((diff == nearestDiff) && (nearestFreq > palette.getFrequency(i))))
        {
          nearestPos = i;
          nearestDiff = diff;
          nearestFreq = palette.getFrequency(i);
        }
      }
    }

    return nearestPos;
  }

  /**
   * Shrinks palette to numColors entries by repeatedly merging the two closest free colors into
   * their frequency-weighted average. Protected colors are taken out beforehand and appended
   * afterwards unchanged. Nothing happens when the palette is already small enough.
   */
  private void reducePalette (BI.E_2 palette, int numColors)
  {
    if (numColors < palette.getSize())
    {
    	BI.E_2 fixedColors = new BI.E_2(null, false, true, false);
      int len = palette.getSize();

      // Walks backwards so that removePos does not shift entries not yet visited. Each protected
      // color also lowers the target, since it is appended back at the end.
      for (int i = len - 1; i >= 0; i--)
        if (!isFree(palette.get(i)))
        {
        	fixedColors.add(palette.get(i));
          palette.removePos(i);
          numColors--;
        }

      len = palette.getSize();
      palette.setSorted(false);

      int[] diffIndex = new int[len];
      int[] pairIndex = new int[len];
      boolean takeLeft = true;

      // Each pass recomputes every entry's nearest partner and then merges one closest pair, so
      // len drops by one per pass until the target is met.
      while (len > numColors)
      {
        for (int i = 0; i < len; i++)
        {
          pairIndex[i] = nearestOther(palette, len, i);
          diffIndex [i] = colorDistance(palette.get(i), palette.get(pairIndex[i]));
        }

        int minPos;

        // Ties on distance, then frequency, go to the first candidate in scan direction.
        // Alternating the direction spreads merges across both ends of the palette instead of
        // always favouring the front.
        if (takeLeft)
        {
          minPos = 0;
          int minDiff = diffIndex[0];
          int minFreq = palette.getFrequency(0);

          for (int i = 1; i < len; i++)
          {
            if (minDiff > diffIndex[i] || (minDiff == diffIndex[i] && minFreq > palette.getFrequency(i)))
            {
              minDiff = diffIndex[i];
              minFreq = palette.getFrequency(i);
              minPos = i;
            }
          }
        }
        else
        {
          minPos = len - 1;
          int minDiff = diffIndex[len - 1];
          int minFreq = palette.getFrequency(len - 1);

          for (int i = len - 2; i >= 0; i--)
          {
            if (minDiff > diffIndex[i] || (minDiff == diffIndex[i] && minFreq > palette.getFrequency(i)))
            {
              minDiff = diffIndex[i];
              minFreq = palette.getFrequency(i);
              minPos = i;
            }
          }
        }

        takeLeft = !takeLeft;

        // The merged color takes the lower position and the higher one is removed, so positions
        // below p2 stay valid.
        int p1 = Math.min(minPos,pairIndex[minPos]);
        int p2 = Math.max(minPos,pairIndex[minPos]);

        int c1 = palette.get(p1);
        int c2 = palette.get(p2);

        int f1 = palette.getFrequency(p1);
        int f2 = palette.getFrequency(p2);
        int f = f1 + f2;

        // Channels are averaged by frequency. Example: red 200 used 3 times and red 100 used once
        // give divRound(700, 4) = 175, with frequency 4.
        int a = divRound(alpha(c1)*f1 + alpha(c2)*f2, f);
        int r = divRound(red(c1)*f1 + red(c2)*f2, f);
        int g = divRound(green(c1)*f1 + green(c2)*f2, f);
        int b = divRound(blue(c1)*f1 + blue(c2)*f2, f);

        palette.put(p1, a << 24 | r << 16 | g << 8 | b);
        palette.setFrequency(p1, f);
        palette.removePos(p2);
        len--;
      } // while len > numColors

      // Protected colors are appended after the merged ones.
      palette.setSorted(true);

      for (int i = 0; i <fixedColors.getSize(); i++)
      	palette.add(fixedColors.get(i));

      palette.shrink();
    }
  } // reducePalette()

  /**
   * Splits the palette into channel arrays and stores it in the shared paletteColors field. The
   * first entry matching backgroundColor's RGB, ignoring alpha, becomes the transparent index.
   * Pixels stay one byte each, and bitCount is the smallest of 1, 2, 4 or 8 that can hold the
   * palette.
   */
  private G.B_2 buildImage (BI.E_2 colorSet, byte[] pixels)
  {
    paletteColors = colorSet.getArray();

    byte[] rpal = new byte[paletteColors.length];
    byte[] gpal = new byte[paletteColors.length];
    byte[] bpal = new byte[paletteColors.length];

    int transPos = -1;

    for (int i = 0; i < paletteColors.length; i++)
    {
      int rgb = paletteColors[i];
      rpal[i] = (byte)red(rgb);
      gpal[i] = (byte)green(rgb);
      bpal[i] = (byte)blue(rgb);

      if (backgroundColor != null)
        if (transPos == -1)
        {
          if ((backgroundColor.getRed() == red(rgb)) &&
              (backgroundColor.getGreen() == green(rgb)) &&
              (backgroundColor.getBlue() == blue(rgb)))
            transPos = i;
        }
    }

    // Example: 3 colors give 2 bits, 10 give 4, and 17 give 8.
    int bitCount = 1;

    if (paletteColors.length > 16)
      bitCount = 8;
    else
    if (paletteColors.length > 4)
      bitCount = 4;
    else
    if (paletteColors.length > 2)
      bitCount = 2;

    return (transPos != -1) ? new G.B_2(imageWidth, imageHeight, bitCount, rpal, gpal, bpal, transPos, pixels) :
                              new G.B_2(imageWidth, imageHeight, bitCount, rpal, gpal, bpal, null, pixels);
  }

  /**
   * Maps each pixel to its nearest palette index; indexes up to 255 survive the byte cast and are
   * read back with & 0xFF.
   */
  private G.B_2 buildImageFromPixels(BI.E_2 colorSet, int[] pixels)
  {
    byte[] pixels2 = new byte[pixels.length];

    for (int i = 0; i < pixels.length; i++)
      pixels2[i] = (byte)nearestIndex(colorSet, pixels[i]);

    return buildImage(colorSet, pixels2);
  }

  /**
   * Clearing paletteColors makes the BMP writer choose 24 bits and the EPS writers take their RGB
   * path.
   */
  private G.B_2 buildRgbImage(int[] pixels)
  {
    this.paletteColors = null;

    return (backgroundColor != null) ?
    		new G.B_2(imageWidth, imageHeight, backgroundColor.getRGB(), pixels) :
    		new G.B_2(imageWidth, imageHeight, false,    pixels);
  }

  /**
   * Builds the encoded image from pending pixels, or returns the cached one when nothing is
   * pending. With an active palette the pixels are mapped to it; in all-colors mode they stay RGB.
   * Otherwise an exact palette is used if it fits maxColors, and a reduced one if it does not.
   * Returns null when no pixels were ever extracted.
   */
  private G.B_2 getEncodedImage ()
  {
    if (pendingIndexData != null || pendingPixels != null || encodedImage == null)
    {
      if (destroyImage)
        image = null;

      encodedImage = null;

      byte[] pixelBytes = pendingIndexData;
      int[] pixelsRGB = pendingPixels;

      // The pending buffers are consumed once, so repeated writes after one render reuse
      // encodedImage.
      if (pixelBytes != null || pixelsRGB != null)
      {
        pendingIndexData = null;
        pendingPixels = null;

        // Index bytes are used directly, while RGB pixels are matched to the nearest palette
        // entry.
        if (activePalette != null)
          encodedImage = (pixelBytes != null) ?
        		  buildImage(activePalette, pixelBytes) :
        		  buildImageFromPixels(activePalette, pixelsRGB);
        else
        if (allColors)
          encodedImage = buildRgbImage(pixelsRGB);
        else
        {
          // Assigns indexes while counting distinct colors, and stops once one color more than
          // maxColors has been seen. Example: with maxColors 4, scanning stops right after the
          // pixel that adds the fifth color, leaving i just past it.
          Pixels pixelMap = new Pixels();

          int len = pixelsRGB.length;
          byte[] bytes = new byte[len];

          int i;

          for (i = 0; (i < len) && (pixelMap.size() <= maxColors); i++)
            bytes[i] = (byte)pixelMap.addColor(pixelsRGB[i]);

          // The exact colors fit, so they form the palette and the indexes are already in bytes.
          if (pixelMap.size() <= maxColors)
            return encodedImage = buildImage(pixelMap.getColors(), bytes);

          // There are too many colors. With minBits below 8, precision is lowered first; otherwise
          // every remaining pixel is counted and the set is merged down to maxColors.
          if (minBits < 8)
          {
            encodedImage = buildPalettedImage(pixelsRGB);
          } else
          {
        	BI.E_2 colors = pixelMap.getColors();
            colors.setSorted(true);

            while (i < pixelsRGB.length)
              colors.add(pixelsRGB[i++]);

            reducePalette(colors, maxColors);

            encodedImage = buildImageFromPixels(colors, pixelsRGB);
          }
        }
      }
    }
    return encodedImage;
  }

  private void resetPalettes ()
  {
    // Clears every palette mode so that only the caller's choice applies; maxColors stays -1 until
    // setOptimizedPalette sets it.
    allColors = false;
    useFixedPalette = false;
    maxColors = -1;
    userPalette = null;
    useGrayscale = false;
  }

  private static void writeByte(OutputStream os, int b) throws IOException
  {
    os.write((byte)b);
  }

  /**
   * Little-endian, so 0x1234 is written as 0x34, 0x12.
   */
  private static void writeShort(OutputStream os, int s) throws IOException
  {
    os.write((byte)s);
    os.write((byte)(s >> 8));
  }

  /**
   * Little-endian over four bytes, so 40 becomes 28 00 00 00.
   */
  private static void writeInt(OutputStream os, int i) throws IOException
  {
    os.write((byte)i);
    os.write((byte)(i >> 8));
    os.write((byte)(i >> 16));
    os.write((byte)(i >>> 24));
  }

  private boolean isSmallPaletteColor (int rgb)
  {
    return useSmallPalette && getSmallColorSet().find(rgb) >= 0;
  }

  private boolean isUiPaletteColor (int rgb)
  {
    BI.E_2 uiPalette = getUiColorSet();
    return uiPalette != null && uiPalette.find(rgb) >= 0;
  }

  private boolean isBackground (int rgb)
  {
    // Compares the full ARGB value, so a pixel matches only if its alpha equals backgroundColor's
    // alpha.
    return (backgroundColor != null) && backgroundColor.getRGB() == rgb;
  }

  private boolean isFinalPaletteColor (int rgb)
  {
    return finalPalette != null && finalPalette.find(rgb) >= 0;
  }

  /**
   * A color is free, meaning reducePalette may merge it and reduceColors may truncate it, unless
   * it is the background, in the small palette while useSmallPalette holds, in the UI palette, or
   * in finalPalette.
   */
  private boolean isFree (int rgb)
  {
    return
    	!isBackground(rgb) &&
    	!isSmallPaletteColor(rgb) &&
    	!isUiPaletteColor(rgb) &&
    	!isFinalPaletteColor(rgb)
    	;
  }

  /**
   * Truncates each free pixel in place to the top bitCount bits per channel, forces its alpha
   * opaque, and counts the resulting distinct colors. Example: at 6 bits, mask is 0xFC and bitMask
   * is 0xFFFCFCFC, so 0xFF123456 becomes 0xFF103454.
   */
  private BI.E_2 reduceColors (int[] pixels, int bitCount)
  {
	  BI.E_2 colors = new BI.E_2(null, true, false, true);
    int mask = 0xFF >> (8 - bitCount) << (8 - bitCount);
    int bitMask = 255 << 24 | mask << 16 | mask << 8 | mask;

    for (int i = 0; i < pixels.length; i++)
    {
      int rgb = pixels[i];

      if (isFree(rgb))
      {
        rgb &= bitMask;
        pixels[i] = rgb;
      }

      colors.add(rgb);
    }

    return colors;
  }

  /**
   * Tries 7 bits per channel, then fewer down to minBits, and keeps the first set that fits
   * maxColors. Pixels are truncated in place on each pass, so each smaller mask only removes
   * further bits. If no depth fits, the last set is merged down with reducePalette.
   */
  private G.B_2 buildPalettedImage (int[] pixels)
  {
    BI.E_2 palette = null;

    for (int bitCount = 7; bitCount >= minBits; bitCount--)
    {
      palette = reduceColors(pixels, bitCount);

      if (palette.getSize() <= maxColors)
        return buildImageFromPixels(palette, pixels);
    }

    reducePalette(palette, maxColors);

    return buildImageFromPixels(palette, pixels);
  }

  /**
   * Must be called before renderChart.
   */
  public void setImageDrawer (W_2 imageDrawer)
  {
    this.imageDrawer = imageDrawer;
  }

  // BMP specific staff ============================================

  private int bitCount (G.B_2 bmpImg)
  {
    // Gives 24 for direct-color images, a missing palette or all-colors mode. Otherwise, with
    // packBits, it gives 1 for up to 2 colors, 4 for up to 16 and 8 above that, and 8 in every
    // case without packBits. There is no 2-bit step, so 3 or 4 colors use 4 bits.
    return ((bmpImg.m_iImage != null && bmpImg.m_bImage == null) || paletteColors == null || allColors) ? 24 :   // direct color data
    	(packBits ?
    			((paletteColors.length <= 2) ? 1 : (paletteColors.length <= 16) ? 4 : 8) :
          8);
  }

  /**
   * Bytes for one row of width pixels; below 8 bits the last byte may be only partly used.
   * Example: width 10 takes 5 bytes at 4 bits and 2 bytes at 1 bit.
   */
  private static int bytesPerRow(int bitCount, int width)
  {
    if (bitCount >= 8)
      return width;

    int pixelsInByte = 8 / bitCount;
    int result = width / pixelsInByte;

    if (width % pixelsInByte != 0)
      result++;

    return result;
  }

  /**
   * Pads each row to a multiple of 4 bytes. Example: a 5-byte row gets 3 padding bytes.
   */
  private int rowPadding(int bitCount, int width)
  {
    int padding = bytesPerRow(bitCount, width) % 4;

    if (padding != 0)
      padding = 4 - padding;

   return padding;
  }

  /**
   * Rows go bottom-up because the header gives a positive height. Source rows are read with stride
   * n, which equals the width at 8 bits.
   */
  private void writeIndexedRows(OutputStream os, G.B_2 bmpImg, int bitCount)
  throws IOException
  {
    int n = bytesPerRow(bitCount, bmpImg.m_nWidth);
    int padding = rowPadding(bitCount, bmpImg.m_nWidth);

    for (int y = bmpImg.m_nHeight - 1; y >= 0; y--)
    {
      os.write(bmpImg.m_bImage, y * n, n);

      if (padding > 0)
        for (int i = 0; i < padding; i++)
          writeByte(os, 0);
    }
  }

  /**
   * Packs indexes most significant first. Example at 4 bits: indexes 3 and 5 form 0x35, and an odd
   * trailing pixel is written with a zero low nibble.
   */
  private void writePackedRows(OutputStream os, G.B_2 bmpImg, int bitCount)
  throws IOException
  {
    int padding = rowPadding(bitCount, bmpImg.m_nWidth);
    int shiftBits = 8 - bitCount;

    for (int y = bmpImg.m_nHeight - 1; y >= 0; y--)
    {
      int pos = y * bmpImg.m_nWidth;
      int shift = shiftBits;
      int data = 0;

      for (int x = 0; x < bmpImg.m_nWidth; x++)
      {
        data |= (bmpImg.m_bImage[pos++] & 0xFF) << shift;

        if (shift == 0)
        {
          writeByte(os, data);
          shift = shiftBits;
          data = 0;
        }
        else
          shift -= bitCount;
      }

      if (shift != shiftBits)
        writeByte(os, data);

      if (padding > 0)
        for (int i = 0; i < padding; i++)
          writeByte(os, 0);
    }
  }

  /**
   * Writes 24-bit rows in blue, green, red order. Example: width 5 uses 15 bytes plus 1 padding
   * byte.
   */
  private void writeRgbRows(OutputStream os, G.B_2 bmpImg)
  throws IOException
  {
    int padding = (bmpImg.m_nWidth * 3) % 4;

    if (padding != 0)
      padding = 4 - padding;

    for (int y = bmpImg.m_nHeight - 1; y >= 0; y--)
    {
      int pos = y * bmpImg.m_nWidth;

      for (int x = 0; x < bmpImg.m_nWidth; x++)
      {
        int rgb = pixelValue(bmpImg, pos++);
        writeByte(os, blue(rgb));
        writeByte(os, green(rgb));
        writeByte(os, red(rgb));
      }

      if (padding > 0)
        for (int i = 0; i < padding; i++)
          writeByte(os, 0);
    }
  }

  /**
   * Writes the 40-byte info header, then the palette and the rows. The uncompressed form is used
   * for 24-bit images or when rle is off; 2835 pixels per metre is about 72 dpi.
   */
  private void writeDibData (OutputStream os, G.B_2 bmpImg)
  throws IOException
  {
    int bitCount = bitCount(bmpImg);

    if (bitCount > 8 || !rle)
    {
      writeInt(os, 40);
      writeInt(os, bmpImg.m_nWidth);
      writeInt(os, bmpImg.m_nHeight);
      writeShort(os, 1);
      writeShort(os, bitCount);
      // Compression 0 with an image size of 0, which uncompressed bitmaps allow.
      writeInt(os, 0);
      writeInt(os, 0);
      writeInt(os, 2835);
      writeInt(os, 2835);

      if (bitCount <= 8)
      {
        writeInt(os, paletteColors.length ); // palette used
        writeInt(os, paletteColors.length ); // important

        // Each palette entry is blue, green, red and a zero byte.
        for (int i = 0; i < paletteColors.length; i++)
        {
          writeByte(os, blue(paletteColors[i]));
          writeByte(os, green(paletteColors[i]));
          writeByte(os, red(paletteColors[i]));
          writeByte(os, 0);
        }

        if (indexedBits() == bitCount)
          writeIndexedRows(os, bmpImg, bitCount);
        else
          writePackedRows(os, bmpImg, bitCount);
      }
      else
      {
        // A 24-bit image has no palette, so colors used and colors important are both 0.
        writeInt(os, 0);
        writeInt(os, 0);
        writeRgbRows(os, bmpImg);
      }
    }
    else
      writeRleDib(os, bmpImg);
  }

  /**
   * Writes the RLE8 form: it always declares 8 bits and compression 1, with the compressed size
   * taken from the prebuilt buffer, because RLE8 works on one-byte indexes.
   */
  private void writeRleDib(OutputStream os, G.B_2 bmpImg)
  throws IOException
  {
    ByteArrayOutputStream buf = buildRleData(bmpImg);

    writeInt(os, 40);
    writeInt(os, bmpImg.m_nWidth);
    writeInt(os, bmpImg.m_nHeight);
    writeShort(os, 1);
    writeShort(os, 8);
    writeInt(os, 1);
    writeInt(os, buf.size());
    writeInt(os, 2835);
    writeInt(os, 2835);
    writeInt(os, paletteColors.length ); // palette used
    writeInt(os, paletteColors.length ); // important

    for (int i = 0; i < paletteColors.length; i++)
    {
      writeByte(os, blue(paletteColors[i]));
      writeByte(os, green(paletteColors[i]));
      writeByte(os, red(paletteColors[i]));
      writeByte(os, 0);
    }

    os.write(buf.toByteArray(), 0, buf.size());
  }

  /*
  ** BMP specific image data ends
  */

  private byte[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

  /**
   * ASCII85 encoder state: bitBuffer collects up to four bytes big-endian, and byteCount says how
   * many it holds.
   */
  private long bitBuffer;
  private int byteCount;

  /**
   * Characters on the current ASCII85 line; writeEps2 resets it.
   */
  private int columnCount = 0;
  private S_2 pngEncoder = null;

  /**
   * Pixels extracted by the last render that wait for getEncodedImage. Index bytes are filled only
   * when an active palette exists, and RGB ints otherwise or as a fallback.
   */
  private byte[] pendingIndexData = null;
  private int[] pendingPixels = null;

  /**
   * Writes two uppercase hex digits; value must lie in 0 to 255.
   */
  private void writeHexByte (OutputStream os, int value)
  throws IOException
  {
    os.write(hexDigits[value >> 4]);
    os.write(hexDigits[value % 16]);
  }

  /**
   * EPS depth follows the BMP rule but adds a 2-bit step. Example with packBits: 3 colors give 2,
   * 16 give 4 and 200 give 8. Without a palette, or with more than 256 entries, it is 24.
   */
  private int pixelBits()
  {
    if (paletteColors != null)
    {
      if (packBits)
        if (paletteColors.length <= 2)
      		return 1;
        else
      	if (paletteColors.length <= 4)
      		return 2;
      	else
      	if (paletteColors.length <= 16)
        	return 4;

      if (paletteColors.length <= 256)
        return 8;
    }

    return 24;
  }

  private static int quantize(int rgb, int bitCount)
  {
    // Luminance of the color scaled to bitCount bits and rounded. Example: pure red at 8 bits
    // gives 255 × 0.299 + 0.5, truncated to 76, and white at 1 bit gives 1.
    return (int)(((1 << bitCount)-1)*(0.299 * red(rgb) + 0.587 * green(rgb) + 0.114 * blue(rgb))/255 + 0.5);
  }

  /**
   * Makes the decimal separator in the PostScript text a dot by replacing the last comma, if there
   * is one.
   */
  private static String formatNumber(double a)
  {
     String s = Double.toString(a);
     int comma = s.lastIndexOf(',');

     if (comma >= 0)
      return (s.substring(0, comma) + "." + s.substring(comma+1));

     return s;
  }

  /**
   * The bounding box is in points, computed as pixels × 72 / dpi; 300 pixels at 96 dpi give 225
   * points. The scale maps the unit square that every image matrix here targets to that size, and
   * gsave pairs with the grestore each writer ends with.
   */
  private void writeEpsHeader(OutputStream os, G.B_2 epsImg, String header)
  throws IOException
  {
    writeString(os, header);

    double xSize = (double)(epsImg.m_nWidth * 72) / dpiX;
    double ySize = (double)(epsImg.m_nHeight * 72) / dpiY;

    writeString(os, "%%BoundingBox: 0 0 " + (int)(xSize + 0.5) + " " + (int)(ySize + 0.5) + "\n");
    writeString(os, "gsave\n");
    writeString(os, formatNumber(xSize) + " " + formatNumber(ySize) + " scale\n");

    writeClipPath(os, epsImg);
  }

  /**
   * Writes level-1 output in grayscale only. Direct-color pixels become 8-bit luminance. Indexed
   * images map each palette entry to a gray level of bitCount bits and write indexes through that
   * table, packed when bitCount is below 8. Rows are hex text read by readhexstring.
   */
  private void writeEps1(OutputStream os, G.B_2 epsImg)
  throws IOException
  {
    writeEpsHeader(os, epsImg, "%!PS-Adobe-1.0 EPSF-1.2\n");

    writeString(os, "/picstr " + epsImg.m_nWidth + " string def\n");
    int bitCount = pixelBits();
    writeString(os, epsImg.m_nWidth + " " + epsImg.m_nHeight + " " + ( bitCount <= 8 ? bitCount : 8) +  " [" + epsImg.m_nWidth + " 0 0 -" + epsImg.m_nHeight + " 0 " + epsImg.m_nHeight + "]\n");
    writeString(os, "{currentfile picstr readhexstring pop}\n");
    writeString(os, "image\n");

    if (bitCount == 24)
    {
      for (int y = 0; y < epsImg.m_nHeight; y++)
      {
        int i = y * epsImg.m_nWidth;

        for (int x = 0; x < epsImg.m_nWidth; x++)
          writeHexByte(os, quantize(epsImg.m_iImage[i++], 8));

        os.write('\n');
      }
    }
    else
    {
      // Each palette entry is converted to gray once; at 1 bit a color becomes 0 or 1.
      int[] palette = new int[paletteColors.length];

      for (int i = 0; i < palette.length; i++)
        palette[i] = quantize(paletteColors[i], bitCount);

      if (bitCount == 8)
      {
        for (int y = 0; y < epsImg.m_nHeight; y++)
        {
          int i = y * epsImg.m_nWidth;

          for (int x = 0; x < epsImg.m_nWidth; x++)
            writeHexByte(os, palette[epsImg.m_bImage[i++] & 0xFF]);

          os.write('\n');
        }
      }
      else
      {
          // Packs gray levels most significant first, as writePackedRows does, and writes a
          // partial last byte per row.
          int shift0 = 8 - bitCount;

          for (int y = 0; y < epsImg.m_nHeight; y++)
          {
            int i = y * epsImg.m_nWidth;
            int shift = shift0;
            int data = 0;

            for (int x = 0; x < epsImg.m_nWidth; x++)
            {
              data |= palette[epsImg.m_bImage[i++] & 0xFF] << shift;

              if (shift == 0)
              {
                writeHexByte(os, data);
                shift = shift0;
                data = 0;
              }
              else
                shift -= bitCount;
            }

            if (shift != shift0)
              writeHexByte(os, data);

            os.write('\n');
          }
      }
    }

    writeString(os, "grestore\n");
  }

  /**
   * Writes level-2 output. Direct color uses colorimage with separate red, green and blue
   * procedures, each reading one ASCII85 stream per row. Indexed images use an Indexed color space
   * and an image dictionary, and with rle the data is run-length encoded first.
   */
  private void writeEps2(OutputStream os, G.B_2 epsImg)
  throws IOException
  {
    // Line wrapping restarts for this document.
    columnCount = 0;

    writeEpsHeader(os, epsImg, "%!PS-Adobe-2.0 EPSF-2.0\n");

    int bitCount = pixelBits();

    if (bitCount == 24)
    {
    	writeString(os, "/redstring " + epsImg.m_nWidth + " string def\n");
    	writeString(os, "/greenstring " + epsImg.m_nWidth + " string def\n");
    	writeString(os, "/bluestring " + epsImg.m_nWidth + " string def\n");

      writeString(os,
      		epsImg.m_nWidth + " " + epsImg.m_nHeight + " " + 8 + " [" +
      		epsImg.m_nWidth + " 0 0 -" + epsImg.m_nHeight + " 0 " + epsImg.m_nHeight + "]\n");

      writeString(os, "{currentfile /ASCII85Decode filter" + (rle ? " /RunLengthDecode filter" : "") + " redstring readstring pop}\n");
      writeString(os, "{currentfile /ASCII85Decode filter" + (rle ? " /RunLengthDecode filter" : "") + " greenstring readstring pop}\n");
      writeString(os, "{currentfile /ASCII85Decode filter" + (rle ? " /RunLengthDecode filter" : "") + " bluestring readstring pop}\n");
      writeString(os, "true 3 colorimage\n");

      byte[] red = new byte[epsImg.m_nWidth];
      byte[] green = new byte[epsImg.m_nWidth];
      byte[] blue = new byte[epsImg.m_nWidth];

      int i = 0;

      // Each row writes three independent streams, in the order in which the three procedures read
      // them.
      for (int y = 0; y < epsImg.m_nHeight; y++)
      {
        for (int x = 0; x < epsImg.m_nWidth; x++)
        {
          int rgb = epsImg.m_iImage[i++];
          red[x] = (byte)red(rgb);
          green[x] = (byte)green(rgb);
        	blue[x] = (byte)blue(rgb);
        }

      	writeAscii85Data(os, red, 0, red.length);
      	writeAscii85Data(os, green, 0, green.length);
      	writeAscii85Data(os, blue, 0, blue.length);
      }
    }
    else
    {
      // The lookup table has 2^bitCount entries, and entries beyond the palette are white.
      // Example: 3 colors at 2 bits give 4 entries, the last being FFFFFF. Ten entries go on each
      // line.
      writeString(os, "[/Indexed /DeviceRGB " + (( 1 << bitCount) - 1) + "\n <");

      for (int i = 0; i < (1 << bitCount); i++)
      {
        if (i != 0)
          os.write((i % 10 != 0) ? ' ' : '\n');

        if (i < paletteColors.length)
        {
          int rgb = paletteColors[i];
          writeHexByte(os, red(rgb));
          writeHexByte(os, green(rgb));
          writeHexByte(os, blue(rgb));
        }
        else
        {
          writeHexByte(os, 255);
          writeHexByte(os, 255);
          writeHexByte(os, 255);
        }
      }

      writeString(os, ">\n] setcolorspace\n<<\n");
      writeString(os, "/ImageType 1\n");
      writeString(os, "/Width " + epsImg.m_nWidth + "\n");
      writeString(os, "/Height " + epsImg.m_nHeight + "\n");
      writeString(os, "/BitsPerComponent " + bitCount + "\n");
      writeString(os, "/MultipleDataSources false\n");
      // Decode maps sample values straight to palette indexes.
      writeString(os, "/Decode [0 " + ((1 << bitCount) - 1) + "]\n");
      writeString(os, "/ImageMatrix [" + epsImg.m_nWidth + " 0 0 -" + epsImg.m_nHeight + " 0 " + epsImg.m_nHeight + "]\n");
      writeString(os, "/DataSource currentfile /ASCII85Decode filter");

      if (rle)
    	  writeString(os, " /RunLengthDecode filter");

      writeString(os, "\n>>\nimage\n");

      if (bitCount == 8)
        writeAscii85Data(os, epsImg.m_bImage, 0, epsImg.m_nWidth * epsImg.m_nHeight);
      else
      {
        // Each row is packed and padded to a whole byte. Example: width 10 at 2 bits uses 3 bytes
        // per row.
        int bytesInRow = epsImg.m_nWidth / (8 / bitCount);
        if (epsImg.m_nWidth % (8 / bitCount) != 0)
          bytesInRow++;

        byte[] pixels = new byte[bytesInRow * epsImg.m_nHeight];
        int i = 0;
        int j = 0;

        for (int y = 0; y < epsImg.m_nHeight; y++)
        {
          int shift = 8 - bitCount;
          int data = 0;

          for (int x = 0; x < epsImg.m_nWidth; x++)
          {
            data |= (epsImg.m_bImage[i++] & 0xFF) << shift;

            if (shift == 0)
            {
              pixels[j++] = (byte)data;
              shift = 8 - bitCount;
              data = 0;
            }
            else
              shift -= bitCount;
          }

          if (shift != 8 - bitCount)
            pixels[j++] = (byte)data;
        }

        writeAscii85Data(os, pixels, 0, pixels.length);
      }
    }

    writeString(os, "\ngrestore\n");
  }

  private void writeEps3(OutputStream os, G.B_2 epsImg)
  throws IOException
  {
    // Level-3 output is identical to level 2.
    writeEps2(os, epsImg);
  }

  private S_2 pngEncoder ()
  {
    // Created on first use and reused for later calls.
    if (pngEncoder == null)
      pngEncoder = new S_2();

    return pngEncoder;
  }

  private F_2 rleEncoder ()
  {
    if (rleEncoder == null)
      rleEncoder = new F_2();

    return rleEncoder;
  }
  public void setPackBits(boolean b)
  {
    packBits = b;
  }

  public void setRLE(boolean b)
  {
    rle = b;
  }

  /**
   * Indexed images are checked for the background's palette index, and RGB images for the opaque
   * background color. For indexed images, paletteColors must come from the same build.
   */
  private boolean hasBackgroundPixels (G.B_2 eppImg)
  {
    if (backgroundColor == null)
      return false;

    int totalPixels = eppImg.m_nWidth * eppImg.m_nHeight;
    int rgb = backgroundColor.getRGB() | (255 << 24);

    if (eppImg.m_iImage != null)
    {
      for (int i = 0; i < totalPixels; i++)
        if (eppImg.m_iImage[i] == rgb)
          return true;
    }
    else
    if (eppImg.m_bImage != null)
    {
      int pos0 = backgroundIndex();

      if (pos0 < 0)
        return false;

      for (int i = 0; i < totalPixels; i++)
        if ((eppImg.m_bImage[i] & 0xFF) == pos0)
          return true;
    }

    return false;
  }

  /**
   * Returns the first palette entry equal to the opaque background color, or -1.
   */
  private int backgroundIndex()
  {
    if (backgroundColor == null)
      return -1;

    int rgb = backgroundColor.getRGB() | (255 << 24);

    for (int i = 0; i < paletteColors.length; i++)
      if (paletteColors[i] == rgb)
          return i;

    return -1;
  }

  /**
   * Adds the span x1 to x2 on row y as a one-row rectangle, or grows an existing rectangle that
   * ends at row y with the same left and right edges. Searching from the end reaches the previous
   * row's rectangles first.
   */
  private static void addRun (CI.S_2 runList,
                              int y, int x1, int x2)
  {
    for (int i = runList.getSize() - 1; i >= 0; i--)
    {
      QZ tRect = (QZ)runList.getObject(i);

      if (tRect.bottom == y &&
          tRect.left   == x1 &&
          tRect.right  == x2)
      {
        tRect.bottom = y + 1;
        return;
      }
    }

    runList.add(new QZ(x1,y,x2,y+1));
  }

  /**
   * Class of the rectangles kept in run lists, loaded once when the first clip path is written.
   */
  static Class qzClass;

  /**
   * Clips EPS output so that background pixels are not painted. Each row is split into spans of
   * non-background pixels, vertically matching spans merge into rectangles, and each rectangle
   * becomes a closed subpath in unit-square coordinates with y flipped. Example: row [bg, A, A,
   * bg] adds the span 1 to 3 when the second background pixel is reached.
   */
  private void writeClipPath (OutputStream os, G.B_2 eppImg)
  throws IOException
  {
  	if (!hasBackgroundPixels(eppImg))
  		return;

  	if (qzClass == null)
  		qzClass = loadClass("P.QZ");

    CI.S_2 runList = new CI.S_2(qzClass);
    int pos = 0;

    if (eppImg.m_iImage == null)
    {
      int pos0 = backgroundIndex();

      for (int y = 0; y < eppImg.m_nHeight; y++)
      {
        boolean inRun = (eppImg.m_bImage[pos++] & 0xFF) == pos0;
        int startRun = 0;

        for (int x = 1; x < eppImg.m_nWidth; x++)
        {
          if ((eppImg.m_bImage[pos++] & 0xFF) == pos0)
          {
            if (!inRun)
            {
              addRun(runList, y, startRun, x);
              inRun = true;
            }
          }
          else
          if (inRun)
          {
            inRun = false;
            startRun = x;
          }
        }

        if (!inRun)
          addRun(runList, y, startRun, eppImg.m_nWidth);
      } // for y
    }
    else
    {
      int rgb = backgroundColor.getRGB() | (255 << 24);

      for (int y = 0; y < eppImg.m_nHeight; y++)
      {
        boolean inRun = eppImg.m_iImage[pos++] == rgb;
        int startRun = 0;

        for (int x = 1; x < eppImg.m_nWidth; x++)
        {
          if (eppImg.m_iImage[pos++] == rgb)
          {
            if (!inRun)
            {
              addRun(runList, y, startRun, x);
              inRun = true;
            }
          }
          else
          if (inRun)
          {
            inRun = false;
            startRun = x;
          }
        }

        if (!inRun)
          addRun(runList, y, startRun, eppImg.m_nWidth);
      } // for y
    }

    writeString(os, "newpath\n");

    int count = runList.getSize();
    // Scale factors from pixel units to the unit square set up by writeEpsHeader.
    double xk = 1.0 / eppImg.m_nWidth;
    double yk = 1.0 / eppImg.m_nHeight;

    for (int i = 0; i < count; i++)
    {
      QZ tRect = (QZ)runList.getObject(i);
      double x1 = tRect.left     * xk;
      double x2 = tRect.right  * xk;
      double y1 = (eppImg.m_nHeight - tRect.top)    * yk;
      double y2 = (eppImg.m_nHeight - tRect.bottom) * yk;

        writeString(os, x1 + " " + y2 + " moveto ");
        writeString(os, x2 + " " + y2 + " lineto ");
        writeString(os, x2 + " " + y1 + " lineto ");
        writeString(os, x1 + " " + y1 + " lineto ");
        writeString(os, x1 + " " + y2 + " lineto\n");
    }

    writeString(os, "0 0 moveto\n");
    writeString(os, "closepath\n");
    writeString(os, "clip\n");
  }

  private int pixelValue (G.B_2 srcImage, int pos)
  {
    // RGB images give the pixel directly, and indexed images look it up in paletteColors.
    return (srcImage.m_iImage != null) ?
    		srcImage.m_iImage[pos] :
    		paletteColors[srcImage.m_bImage[pos] & 0xFF];
  }

  /**
   * Writes bare RGB triples, rows top to bottom, with no header; palette images are expanded
   * through paletteColors.
   */
  private void writePdfImage (OutputStream os)
  throws IOException, ResourceException
  {
    if (os == null)
      throwBadArgument();

    G.B_2 img = getEncodedImage();

    int i = 0;

    for (int y = 0; y < img.m_nHeight; y++)
      for (int x = 0; x < img.m_nWidth; x++)
      {
        int rgb = pixelValue(img, i++);
        writeByte(os, red(rgb));
        writeByte(os, green(rgb));
        writeByte(os, blue(rgb));
      }
  }

  /**
   * Encodes an existing image without rendering, overwriting imageWidth, imageHeight and
   * paletteColors. Byte images keep their own palette. Other images keep an exact palette when
   * they have at most 256 distinct colors and become RGB otherwise.
   */
  public byte[] encodePNG (Image srcImage)
  {
    srcImage = BaseComponent.getJDKAdapter().getImage(srcImage);
    imageWidth = srcImage.getWidth(null);
    imageHeight = srcImage.getHeight(null);

    G.B_2 png;

    if (BaseComponent.getJDKAdapter().isByteImage(srcImage))
    {
      BI.E_2 palette = BaseComponent.getJDKAdapter().getImagePalette(srcImage);
      byte[] pixels = BaseComponent.getJDKAdapter().getPixelBytes(srcImage);
      png = buildImage(palette, pixels);
    }
    else
    {
      int[] pixels = BaseComponent.getJDKAdapter().getPixels(srcImage);
      BI.E_2 colorSet = new BI.E_2(null, true, false, true);

      // Counting stops at 257 colors, which is enough to know the palette is too large.
      for (int i = 0; i < pixels.length && colorSet.getSize() <= 256; i++)
    	  colorSet.add(pixels[i]);

      if (colorSet.getSize() > 256)
        png = buildRgbImage(pixels);
      else
        png = buildImageFromPixels(colorSet, pixels);
    }

    return pngEncoder().encode(png);
  }

  /**
   * Copies the offscreen image's pixels into the pending buffers that getEncodedImage consumes.
   * With an active palette, index bytes are preferred and RGB ints are the fallback.
   */
  private void prepareExtractedPixels()
  {
    pendingIndexData = null;
    pendingPixels = null;

    if (extractPixels)
    {
      if (activePalette != null)
      {
        pendingIndexData = (image != null) ?
        		BaseComponent.getJDKAdapter().getPixelBytes(image) :
        		null;

        if (pendingIndexData == null)
          pendingPixels = image != null ? BaseComponent.getJDKAdapter().getPixels(image) : null;
      }
      else
      	pendingPixels = image != null ? BaseComponent.getJDKAdapter().getPixels(image) : null;

      // Opaque pixels compare equal to palette entries built with 255 << 24.
      if (pendingPixels != null)
      	// set alpha to 0xFF
        for (int i = 0; i < pendingPixels.length; i++)
        	pendingPixels[i] |= 0xFF000000;
    }

    // Dropping the image lets it be collected; the next render creates a new one.
    if (destroyImage)
      image = null;
  }

  private boolean destroyImage = false;

  public void setDestroyImage (boolean b)
  {
	  this.destroyImage = b;
  }

  /**
   * Assigns palette indexes to colors in order of first appearance and counts how often each
   * occurs; table maps each color to its index.
   */
  private static class Pixels
  {
    private final BI.E_2 colors = new BI.E_2(null, false, false, true);
    private final EJ table = new EJ(loadClassOrNull("com.selnotia.ChartImageEncoder$Pixels$PixelItem"));
    /**
     * Lookups reuse this probe, so only a new color creates a PixelItem.
     */
    private final PixelItem pixelProbe = new PixelItem(-1, -1);

    private static class PixelItem extends AD
    {
      private int color;
      private final int index;

	    /**
	     * Compares colors as signed ints without subtracting, because subtraction can overflow for
	     * ARGB values: 0x7FFFFFFF minus -1 would wrap.
	     */
	    public final int compare (X_2 another, CI.V_2 comparator)
	    {
        int anotherColor = ((PixelItem)another).color;

	      return color != anotherColor ? (color >= anotherColor ? 1 : -1) : 0;
	    }

      private int getIndex ()
      {
        return index;
      }

      private void setColor (int color)
      {
        this.color = color;
      }

      private PixelItem (int color, int index)
      {
        this.color = color;
        this.index = index;
      }

    }

    /**
     * Returns the palette index for rgb. A known color gets its stored index and a higher
     * frequency; a new one is added to colors and stored under the position that add reports.
     */
    private int addColor (int rgb)
    {
      int result;

      pixelProbe.setColor(rgb);
      int pos = table.findItem(pixelProbe);

      if (pos >= 0)
      {
        result = ((PixelItem)table.getObjectFast(pos)).getIndex();
        colors.increaseFrequency(result);
      }
      else
      {
        result = colors.add(rgb);
        table.addItem(new PixelItem(rgb, result));
      }

      return result;
    }

    private BI.E_2 getColors ()
    {
      return colors;
    }

    private int size()
    {
      return colors.getSize();
    }

  }

  /**
   * Returns null, instead of failing, when the class is absent.
   */
  static Class loadClassOrNull (String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException classnotfoundexception)
    {
      return null;
    }
  }

  /**
   * Turns a missing class into a NoClassDefFoundError with the cause attached.
   */
  static Class loadClass (String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException classnotfoundexception)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
    }
  }

  /*
    RLE data encoding. This is a trivial one-pass algorithm.
  */

  // Returns length of pixels with the same color starting at start
  private static int countRun (byte[] array, int start, int end)
  {
    // end is inclusive, and the result is at least 1. Example: [7, 7, 7, 2] from 0 to 3 gives 3.
    int result = 1;
    byte value = array[start++];

    while (start <= end && value == array[start++])
      result++;

    return result;
  }

  // Returns length of pixels with different color starting at start
  // and not followed by pair of pixels with the same color
  private static int countDistinct (byte[] array, int start, int end)
  {
    // Counts bytes up to, but not including, the first adjacent equal pair; if no pair occurs
    // before end, the last byte is counted too. Example: [1, 2, 3, 3] gives 2 and [1, 2, 3] gives
    // 3.
    int result = 0;

    byte prevPixel = array[start];

    while(start < end)
    {
      byte currPixel = prevPixel;
      start++;
      prevPixel = array[start];

      if (currPixel != prevPixel)
        result++;
      else
        return result;
    }

    result++;

    return result;
  }

  /**
   * Encodes one row in BMP RLE8. Equal runs become count and value pairs, split at 255. Literal
   * stretches of three or more become 0, n and the bytes, padded to an even length. One or two
   * literals are written as runs of 1, because 0 followed by 1 or 2 is an escape code.
   */
  private void writeRle (ByteArrayOutputStream baos, byte[] array, int offs, int len)
  throws IOException
  {
    // The row at offset 0 is the top row and is written last, so buildRleData's end-of-bitmap mark
    // follows it instead of an end-of-line mark.
    boolean eolAdded = offs != 0;

    int idx = offs;
    int end = offs + len - 1;

    do
    {
      int runLen = countRun(array, idx, end);

      if (runLen > 1) // same pixels
      {
        byte val = array[idx];

        while (runLen > 255)
        {
           writeByte(baos, 255);
           writeByte(baos, val);
           idx += 255;
           runLen -= 255;
        }

        if (runLen > 0)
        {
          writeByte(baos, runLen);
          writeByte(baos, val);
          idx += runLen;
        }
      }
      else // different pixels
      {
        int diffLen = countDistinct(array, idx, end);

        if (diffLen <= 2) // too few
        {
          for (int n = 0; n < diffLen; n++)
          {
            writeByte(baos, 1);
            writeByte(baos, array[idx++]);
          }
        }
        else
        {
          // Each full 255-byte chunk takes one pad byte, since 255 is odd.
          while (diffLen > 255)
          {
            writeByte(baos, 0);
            writeByte(baos, 255);
            baos.write(array, idx, 255);
            writeByte(baos, 0);
            idx += 255;
            diffLen -= 255;
          }

          // A remainder of one or two bytes cannot use absolute mode.
          if (diffLen > 0 && diffLen <= 2)
          {
            for (int n = 0; n < diffLen; n++)
            {
              writeByte(baos, 1);
              writeByte(baos, array[idx++]);
            }
          }
          else
          if (diffLen > 0)
          {
            writeByte(baos, 0);
            writeByte(baos, diffLen);
            baos.write(array, idx, diffLen);

            if (diffLen % 2 != 0)
              writeByte(baos, 0);

            idx += diffLen;
          }
        }
      }
    }
    while (idx <= end);

    if (eolAdded)
    {
      writeByte(baos, 0);
      writeByte(baos, 0);
    }
  }

  private ByteArrayOutputStream buildRleData(G.B_2 bmpImg)
  throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream(4096);

    // rows are stored bottom-up
    for (int y = bmpImg.m_nHeight - 1; y >= 0; y--)
      writeRle(buf, bmpImg.m_bImage, y * bmpImg.m_nWidth, bmpImg.m_nWidth);

    // 0 followed by 1 is the end-of-bitmap escape.
    writeByte(buf, 0);
    writeByte(buf, 1);

    return buf;
  }

  /**
   * Flushes a partial group, then writes the "~>" end marker.
   */
  public void finishAscii85 (OutputStream os)
  throws IOException
  {
    // A partial group of n bytes is written as n + 1 digits. The missing low bytes are already
    // zero because every group starts with bitBuffer = next << 24. Example: 2 leftover bytes give
    // 3 digits.
    if (byteCount > 0)
    {
      writeAscii85Digits(os, bitBuffer, byteCount + 1);
      byteCount = 0;
    }

    writeAscii85Char(os, '~');
    writeAscii85Char(os, '>');
  }

  /**
   * Packs bytes big-endian into bitBuffer and writes out a group on every fourth byte.
   */
  private void appendByte (OutputStream os, byte b)
  throws IOException
  {
    long next = b & 0xFF;

    switch(byteCount)
    {
      case 0: bitBuffer = next << 24; byteCount = 1; break;
      case 1: bitBuffer |= next << 16; byteCount = 2; break;
      case 2: bitBuffer |= next << 8; byteCount = 3; break;
      case 3: bitBuffer |= next;
              writeAscii85Group(os, bitBuffer);
              byteCount = 0;
              break;
    }
  }

  /**
   * Base-85 digits, most significant first, each offset by 33. The divisors are 85^4 = 52200625,
   * 85^3 = 614125 and 85^2 = 7225.
   */
  private void writeAscii85Group (OutputStream os, long value)
  throws IOException
  {
    int b0 = (int)(value / 52200625 + 33);
    value = value % 52200625;

    int b1 = (int)(value / 614125 + 33);
    value = value % 614125;

    int b2 = (int)(value / 7225 + 33);
    value = value % 7225;

    int b3 = (int)(value / 85 + 33);

    int b4 = (int)(value % 85 + 33);

    // byteCount is still 3 here, since appendByte resets it only after this call, so a full
    // all-zero group is shortened to z.
    if (byteCount >= 3 && b0 == 33 && b1 == 33 && b2 == 33 && b3 == 33 && b4 == 33)
      writeAscii85Char(os, 'z');
    else
    {
      writeAscii85Char(os, b0);
      writeAscii85Char(os, b1);
      writeAscii85Char(os, b2);
      writeAscii85Char(os, b3);
      writeAscii85Char(os, b4);
    }
  }

  // A final group of n bytes is written as its first n + 1 digits.
  private void writeAscii85Digits (OutputStream os, long value, int count)
  throws IOException
  {
    // Digits are filled from the least significant end so that the leading ones can be written
    // first.
    char[] digits = new char[5];
    for (int i = 4; i >= 0; i--)
    {
      digits[i] = (char)(value % 85 + 33);
      value /= 85;
    }
    for (int i = 0; i < count; i++)
      writeAscii85Char(os, digits[i]);
  }

  private void writeAscii85Char (OutputStream os, int c)
  throws IOException
  {
    // Inserts a newline before the 81st character, keeping each line at most 80 characters long.
    if (columnCount >= 80)
    {
      columnCount = 0;
      writeByte(os, '\n');
    }

    columnCount++;
    writeByte(os, c);
  }

  /**
   * Writes len bytes from offs as one complete ASCII85 stream ending with ~>, run-length encoding
   * them first when rle is set. The encoder state is reset, so each call stands alone.
   */
  private void writeAscii85Data (OutputStream os, byte[] array, int offs, int len)
  throws IOException
  {
    byteCount = 0;
    bitBuffer = 0;

    int idx = offs;
    int end = offs + len - 1;

    if (rle)
    {
      do
      {
        int runLen = countRun(array, idx, end);

        if (runLen > 1) // same pixels
        {
          byte val = array[idx];
          idx += runLen;

          // A code of 257 - n repeats the next byte n times, for n from 2 to 128, so 0x81 means
          // 128 copies. Example: a run of 130 gives 0x81 and then 0xFF, that is 128 and 2 copies.
          // A remainder of 1 becomes 0, a one-byte literal.
          while (runLen > 128)
          {
            appendByte(os, (byte)0x81);
            appendByte(os, val);
            runLen -= 128;
          }

          if (runLen > 0)
          {
            appendByte(os, (byte)(257 - runLen));
            appendByte(os, val);
          }
        }
        else // different pixels
        {
          int diffLen = countDistinct(array, idx, end);

          // A code of n - 1 copies the next n literal bytes, for n up to 128, so 0x7F introduces
          // 128 bytes.
          while (diffLen > 128)
          {
            appendByte(os, (byte)0x7F);
            for (int i = 0; i < 128; i++)
              appendByte(os, array[idx++]);
            diffLen -= 128;
          }

          if (diffLen > 0)
          {
            appendByte(os, (byte)(diffLen - 1));
            for (int i = 0; i < diffLen; i++)
              appendByte(os, array[idx++]);
          }
        }
      }
      while(idx <= end);

      // The 0x80 count byte ends the run-length data.
      appendByte(os, (byte)0x80);
    }
    else
      while (idx <= end)
      {
        appendByte(os, array[idx++]);
      }

    finishAscii85(os);
  }

  private static void writeString (OutputStream os, String value)
  throws IOException
  {
    // Writes the low byte of each char, so the text must be ASCII.
    for (int i = 0, n = value.length(); i < n; i++)
      os.write(value.charAt(i));
  }
}
