/*
 * Checks FyQRCodeUtil.createQRCodeBitmap. Plain text becomes a QR bitmap of the requested size,
 * and a base64 data-URI image is decoded and scaled to fit the box with its aspect kept. Null
 * content, a data URI without base64, or a user whose pay barcodes are turned off each give null.
 * The app is started before each test so LoginCtrl holds a signed-in user model.
 */
package com.talvatia.pay.saas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.login.LoginCtrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FyQRCodeUtilTest {

    @Before
    public void signIn() {
        AppTestSupport.startApp();
    }

    @Test
    public void rendersAPayStringAsQrAndAnImagePayloadScaledToFit() throws Exception {
        Bitmap qr = FyQRCodeUtil.createQRCodeBitmap("weixin://wxpay/bizpayurl?pr=abc", 300, 300);
        assertEquals(300, qr.getWidth());
        assertEquals(300, qr.getHeight());
        // a finder pattern's dark corner and the light quiet zone around it
        assertNotEquals(qr.getPixel(0, 0), qr.getPixel(15, 15));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 400×200 PNG, encoded into a data URI below.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        String payload = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
        Bitmap image = FyQRCodeUtil.createQRCodeBitmap(payload, 200, 200);
        assertEquals(200, image.getWidth());
        // Fitting 400×200 into 200×200 scales it by 0.5, giving 200×100 rather than a stretched
        // square.
        assertEquals(100, image.getHeight());
    }

    @Test
    public void givesNothingForNullContentAPayloadWithoutBase64OrAUserWithPayBarcodesOff() {
        assertNull(FyQRCodeUtil.createQRCodeBitmap(null, 300, 300));
        assertNull(FyQRCodeUtil.createQRCodeBitmap("data:image/png,xyz", 300, 300));
        // The same pay string that rendered in the first test now gives null once the user's flag
        // is set.
        LoginCtrl.getInstance().getUserModel().setNotPayBarcode(true);
        assertNull(FyQRCodeUtil.createQRCodeBitmap("weixin://wxpay/bizpayurl?pr=abc", 300, 300));
    }
}
