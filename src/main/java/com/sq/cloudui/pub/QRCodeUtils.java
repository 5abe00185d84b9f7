/*
 * Renders QR codes as Android bitmaps with ZXing. Every overload fills in defaults and ends at the
 * hints-based createQRCode: UTF-8, error correction H, black on white, margin 1 and a logo ratio
 * of 0.2. That method encodes at size by size and crops the quiet zone with updateBit, rebuilding
 * it with the requested margin. It then paints the pixels, scales back to size with no filtering
 * and, when a logo is given, draws it centred with addLogo. Failures are logged and return null.
 */
package com.sq.cloudui.pub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.FloatRange;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.king.zxing.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码工具类
 */
public final class QRCodeUtils {

    /**
     * The logo's drawn width as a fraction of the code's width.
     */
    public static final float DEFAULT_LOGO_RADIO = 0.2F;

    /**
     * Applied by updateBit in cells of the encoded matrix, which is already scaled to the
     * requested size, not in QR modules.
     */
    public static final int DEFAULT_MARGIN = 1;

    public static final int DEFAULT_REQ_WIDTH = 450;

    public static final int DEFAULT_REQ_HEIGHT = 800;

    /**
     * 添加logo
     *
     * @param src   原图片
     * @param logo  logo
     * @param ratio logo 的大小 0-1
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo, @FloatRange(from = 0, to = 1) float ratio) {
        // A missing source yields null, and a missing logo returns the source unchanged.
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        // For example, a 450-wide code, a 100-wide logo and ratio 0.2 give 0.9, so the logo is
        // drawn 90 px wide.
        float scaleFactor = ratio * srcWidth / logoWidth;

        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // The scale is centred on the bitmap's middle, so the logo's unscaled centred position
            // stays centred after scaling.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2F, srcHeight / 2F);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2F, (srcHeight - logoHeight) / 2F, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            LogUtils.w(e.getMessage());
        }

        return bitmap;
    }

    /**
     * 生成二维码,不带logo
     */
    public static Bitmap createQRCode(String content, int size) {
        return createQRCode(content, size, null, DEFAULT_LOGO_RADIO);
    }

    /**
     * 生成二维码,不带logo，且无边距
     */
    public static Bitmap createQRCodeNoMargin(String content, int size) {
        return createQRCode(content, size, null, DEFAULT_LOGO_RADIO,
                Color.BLACK, Color.WHITE, 0);
    }

    /**
     * 生成二维码，去掉空白边框
     *
     * @param content  内容
     * @param onColor  条形码颜色
     * @param offColor 背景颜色
     */
    public static Bitmap createQRCode(String content, int size, int onColor, int offColor) {
        // Goes through the overload that applies DEFAULT_MARGIN, so this path keeps a margin of 1.
        return createQRCode(content, size, null, DEFAULT_LOGO_RADIO,
                onColor, offColor);
    }

    /**
     * 生成二维码,不带logo，且无边距
     */
    public static Bitmap createQRCodeNoMargin(String content, int size, int onColor, int offColor) {
        return createQRCode(content, size, null, DEFAULT_LOGO_RADIO,
                onColor, offColor, 0);
    }

    /**
     * 生成二维码
     *
     * @param content 内容
     * @param logo    logo图片
     */
    public static Bitmap createQRCode(String content, int size, Bitmap logo) {
        return createQRCode(content, size, logo, DEFAULT_LOGO_RADIO);
    }

    /**
     * 生成二维码，去掉空白边框
     *
     * @param content  内容
     * @param onColor  条形码颜色
     * @param offColor 背景颜色
     */
    public static Bitmap createQRCode(String content, int size, Bitmap logo, int onColor, int offColor) {
        return createQRCode(content, size, logo, DEFAULT_LOGO_RADIO, onColor,
                offColor);
    }

    /**
     * 生成二维码
     *
     * @param content   内容
     * @param logo      logo图片
     * @param logoRatio logo占二维码的比例
     */
    public static Bitmap createQRCode(String content, int size, Bitmap logo, @FloatRange(from = 0, to = 1) float logoRatio) {
        return createQRCode(content, size, logo, logoRatio, Color.BLACK,
                Color.WHITE);
    }

    public static Bitmap createQRCode(String content, int size, Bitmap logo, @FloatRange(from = 0, to = 1) float logoRatio, int onColor, int offColor) {
        return createQRCode(content, size, logo, logoRatio, onColor,
                offColor, DEFAULT_MARGIN);
    }


    /**
     * 生成二维码
     *
     * @param content   内容
     * @param logo      logo图片
     * @param logoRatio logo占二维码的比例
     * @param onColor   条形码颜色
     * @param offColor  背景颜色
     * @param margin    外边框
     */
    public static Bitmap createQRCode(String content, int size, Bitmap logo, @FloatRange(from = 0, to = 1) float logoRatio
            , int onColor, int offColor, int margin) {
        Map<EncodeHintType, Object> params = new HashMap<>();

        params.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 设置二维码容错率L(7%), M（15%）, Q（25%）, H（30%）
        params.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        // 设置白色边框
        params.put(EncodeHintType.MARGIN, margin);

        return createQRCode(content, size, logo, logoRatio, params, onColor, offColor);
    }

    /**
     * 生成二维码
     *
     * @param content   内容
     * @param logo      logo图片
     * @param logoRatio logo占二维码的比例
     * @param hints     编码参数
     * @param onColor   条形码颜色
     * @param offColor  背景颜色
     */
    public static Bitmap createQRCode(String content, int size, Bitmap logo, @FloatRange(from = 0, to = 1) float logoRatio, Map<EncodeHintType, ?> hints, int onColor, int offColor) {
        try {

            // QRCodeWriter adds its own quiet zone and multiplies modules to fill size. For a
            // 25-module code with margin 1 and size 450, the multiple is 450 / 27 = 16, and the
            // code sits 400 px wide with 25 px of padding per side.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            int margin = 0;
            // Only a numeric MARGIN hint is honoured; anything else crops with no border. A null
            // hints map throws here, and the catch returns null.
            Object marginParam = hints.get(EncodeHintType.MARGIN);
            if (marginParam instanceof Number) {
                margin = ((Number) marginParam).intValue();
            }
            // Continuing the example, the 400-px pattern plus 1 cell per side gives a 402 by 402
            // matrix.
            bitMatrix = updateBit(bitMatrix, margin);

            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();
            int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
            for (int y = 0; y < bitMatrixHeight; y++) {
                int offset = y * bitMatrixWidth;
                for (int x = 0; x < bitMatrixWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[offset + x] = onColor;
                    } else {
                        pixels[offset + x] = offColor;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);

            // The cropped matrix is smaller than size, so it is scaled back, from 402 to 450 in
            // the example. Filtering is off to keep module edges sharp.
            if (bitMatrixWidth != size || bitMatrixHeight != size) {
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
            }

            //添加logo
            if (logo != null) {
                bitmap = addLogo(bitmap, logo, logoRatio);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtils.w(e.getMessage());
            return null;
        }
    }


    /**
     * Copies the pattern's bounding box from getEnclosingRectangle ([left, top, width, height])
     * into a new matrix that is 2 * margin larger per axis. Each cell is shifted by margin so the
     * border stays clear. A matrix with no set bits has no rectangle and ends in the caller's
     * catch.
     */
    private static BitMatrix updateBit(BitMatrix matrix, int margin) {
        int tempM = margin * 2;
        int[] rec = matrix.getEnclosingRectangle();   //获取二维码图案的属性
        int resWidth = rec[2] + tempM;
        int resHeight = rec[3] + tempM;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 按照自定义边框生成新的BitMatrix
        resMatrix.clear();
        for (int i = margin; i < resWidth - margin; i++) {   //循环，将二维码图案绘制到新的bitMatrix中
            for (int j = margin; j < resHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }


}
