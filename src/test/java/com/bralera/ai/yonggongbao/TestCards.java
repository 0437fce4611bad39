package com.bralera.ai.yonggongbao;

import android.os.Environment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

// Test helper: draws the pictures a user would pick, as JPEG files: a card-like image of labelled
// lines (WenQuanYi Micro Hei, 40 px, black on white, 64 px a line) and a face picture with one
// half black.
public class TestCards {
    // The shared Pictures folder, which the image picker lists.
    public static File picturesDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    public static File card(String fileName, String... lines) throws IOException {
        BufferedImage image = new BufferedImage(1000, 64 * lines.length + 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font("WenQuanYi Micro Hei", Font.PLAIN, 40));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 40, 64 * (i + 1));
        }
        return write(image, fileName);
    }

    // blackHalf is "left", "right", "top" or "bottom".
    public static File face(String fileName, String blackHalf) throws IOException {
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 400);
        g.setColor(Color.BLACK);
        int x = blackHalf.equals("right") ? 150 : 0;
        int y = blackHalf.equals("bottom") ? 200 : 0;
        boolean vertical = blackHalf.equals("left") || blackHalf.equals("right");
        g.fillRect(x, y, vertical ? 150 : 300, vertical ? 400 : 200);
        return write(image, fileName);
    }

    private static File write(BufferedImage image, String fileName) throws IOException {
        File file = new File(picturesDir(), fileName);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
