package maxicode;

import g5.d_2;
import g5.h_2;
import g5.m_2;
import g5.p_2;
import g5.r_2;
import g5.s_2;
import g5.t_2;

import java.util.Map;

import n5.b_2;
import n5.e_2;

import v5.c_2;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements p_2 {

  /**
   * The sampled grid is 30 columns by 33 rows.
   */
  private static final int MATRIX_WIDTH = 30;

  private static final int MATRIX_HEIGHT = 33;

  /**
   * MaxiCode results carry no points, so one empty array is shared.
   */
  public static final t_2[] EMPTY_POINTS = new t_2[0];

  public final c_2 decoder = new c_2();

  /**
   * Locates and decodes a MaxiCode in an image.
   *
   * @return the decoded result
   * @throws m_2 if a MaxiCode cannot be found
   */
  @Override
  public r_2 b(g5.c_2 image)
      throws d_2, h_2, m_2 {
    return a(image, null);
  }

  @Override
  public r_2 a(g5.c_2 image, Map hints)
      throws d_2, h_2, m_2 {
    b_2 bits = extractBitMatrix(image.a());
    e_2 decoderResult = decoder.b(bits, hints);
    r_2 result = new r_2(decoderResult.k(), decoderResult.g(), EMPTY_POINTS, g5.a_2.MAXICODE);

    result.h(s_2.ERRORS_CORRECTED, decoderResult.d());

    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.h(s_2.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return result;
  }

  /**
   * The reader keeps no state between calls.
   */
  @Override
  public void reset() {
    // do nothing
  }

  private static b_2 extractBitMatrix(b_2 image) throws m_2 {
    int[] enclosingRectangle = image.i();
    // A null rectangle means no code was found; m_2 is thrown.
    if (enclosingRectangle == null) {
      throw m_2.a();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    b_2 bits = new b_2(MATRIX_WIDTH, MATRIX_HEIGHT);
    for (int y = 0; y < MATRIX_HEIGHT; y++) {
      // Samples the middle of each row band, e.g. height 66 and y 0 gives 33 / 33 = 1.
      int iy = top + Math.min((y * height + (height / 2)) / MATRIX_HEIGHT, height - 1);
      for (int x = 0; x < MATRIX_WIDTH; x++) {
        // The formula below can walk off the image if left + width = the right boundary,
        // so cap it.
        int ix = left + Math.min((x * width + (width / 2) + (y & 0x01) * (width / 2)) / MATRIX_WIDTH, width - 1);
        if (image.g(ix, iy)) {
          bits.q(x, y);
        }
      }
    }
    return bits;
  }
}
