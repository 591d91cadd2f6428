// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; it makes the camera pictures that the stand-in serves.
package com.welvera.standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Small JPEG pictures drawn on the fly: a solid background with a title line and a time line, the
 * way a camera stamps its frames.
 */
final class Frames {

	static final int WIDTH = 320;
	static final int HEIGHT = 240;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private Frames() {
	}

	/** Parses "#rrggbb"; grey when the text is no colour. */
	static Color parseColor(String text) {
		try {
			return new Color(Integer.parseInt(text.replace("#", ""), 16));
		} catch (RuntimeException e) {
			return Color.GRAY;
		}
	}

	/** A small PNG icon: a rounded square of the colour. */
	static byte[] icon(String colour) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(parseColor(colour));
			g.fillRoundRect(4, 4, 56, 56, 16, 16);
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException("PNG encoding failed", e);
		}
		return out.toByteArray();
	}

	/**
	 * A JPEG frame of the given colour with the title, a detail line and the given time written on it.
	 */
	static byte[] frame(String colour, String title, String detail, Date time) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			Color background = parseColor(colour);
			g.setColor(background);
			g.fillRect(0, 0, WIDTH, HEIGHT);
			// Light text on dark colours, dark text on light ones
			int luma = (background.getRed() * 299 + background.getGreen() * 587 + background.getBlue() * 114) / 1000;
			g.setColor(luma < 128 ? Color.WHITE : Color.BLACK);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
			g.drawString(title == null ? "" : title, 12, 40);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
			g.drawString(detail == null ? "" : detail, 12, 66);
			g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 18));
			g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), 12, HEIGHT - 20);
			// A moving mark, so that successive frames differ
			long seconds = time.getTime() / 1000;
			int x = (int) (seconds % (WIDTH - 20));
			g.fillRect(x, HEIGHT / 2 - 5, 20, 10);
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException("JPEG encoding failed", e);
		}
		return out.toByteArray();
	}
}
