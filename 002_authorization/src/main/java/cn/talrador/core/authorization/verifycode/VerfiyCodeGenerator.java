/*
 * Produces picture captchas. getCode draws four characters with SecureRandom. getImage paints a
 * given code on a 100 by 36 white picture, first drawing six random lines and then the characters
 * over them.
 */
package cn.talrador.core.authorization.verifycode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

import org.springframework.stereotype.Component;

/**
 * 验证码生成: a four-character code and its picture.
 */
@Component
public class VerfiyCodeGenerator {

    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private final Random random = new SecureRandom();

    public String getCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return code.toString();
    }

    public BufferedImage getImage(String code) {
        // RGB without alpha, which the JPEG writer needs
        BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 36);
        for (int i = 0; i < 6; i++) {
            // Line colour channels go up to 199, while text channels stay below 150, so the
            // characters tend to be darker than the noise.
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(36), random.nextInt(100), random.nextInt(36));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Characters start at x 10 and step 22 pixels, at x 10, 32, 54 and 76. The baseline y
            // 27 fits the 24-point font inside the 36-pixel height.
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 22, 27);
        }
        g.dispose();
        return image;
    }
}
