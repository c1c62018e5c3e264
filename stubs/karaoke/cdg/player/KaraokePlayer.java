// Stand-in for the outside karaoke library (not its code): a small CD+G decoder written from the
// format description. It plays the .cdg at cdgPath, 24-byte packets at 300 a second, and publishes
// the 300x216 frame through SmoothedProvider after each run of newly decoded packets.
package karaoke.cdg.player;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import karaoke.cdg.display.SmoothedProvider;

public class KaraokePlayer {
    public static final int WIDTH = 300, HEIGHT = 216;
    private static final KaraokePlayer instance = new KaraokePlayer();

    public static KaraokePlayer getInstance() {
        return instance;
    }

    public String cdgPath;
    private volatile Thread thread;

    /** Starts decoding; a positive delay shows the graphics later than the audio. */
    public synchronized void start(int delayMs) throws IOException {
        stop();
        byte[] data = Files.readAllBytes(Paths.get(cdgPath));
        long t0 = System.currentTimeMillis() + delayMs;
        Thread t = new Thread(() -> run(data, t0), "CD+G");
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void run(byte[] data, long t0) {
        byte[] screen = new byte[WIDTH * HEIGHT];
        int[] palette = new int[16];
        int done = 0, packets = data.length / 24;
        while (thread == Thread.currentThread() && done < packets) {
            long due = Math.min(packets, (System.currentTimeMillis() - t0) * 300 / 1000);
            if (due > done) {
                while (done < due) {
                    packet(data, 24 * done++, screen, palette);
                }
                SmoothedProvider.getInstance().publish(frame(screen, palette));
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void packet(byte[] p, int off, byte[] screen, int[] palette) {
        if ((p[off] & 0x3F) != 9) {
            return; // not a CD+G command
        }
        int d = off + 4; // 16 data bytes follow command, instruction and two parity bytes
        switch (p[off + 1] & 0x3F) {
        case 1: // memory preset
            java.util.Arrays.fill(screen, (byte) (p[d] & 0x0F));
            break;
        case 2: // border preset: 6 pixels left and right, 12 top and bottom
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (x < 6 || x >= WIDTH - 6 || y < 12 || y >= HEIGHT - 12) {
                        screen[y * WIDTH + x] = (byte) (p[d] & 0x0F);
                    }
                }
            }
            break;
        case 6: // tile block normal
        case 38: // tile block XOR
            boolean xor = (p[off + 1] & 0x3F) == 38;
            int c0 = p[d] & 0x0F, c1 = p[d + 1] & 0x0F;
            int y0 = (p[d + 2] & 0x1F) * 12, x0 = (p[d + 3] & 0x3F) * 6;
            if (x0 + 6 > WIDTH || y0 + 12 > HEIGHT) {
                return;
            }
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 6; j++) {
                    int c = ((p[d + 4 + i] >> (5 - j)) & 1) == 1 ? c1 : c0;
                    int at = (y0 + i) * WIDTH + x0 + j;
                    screen[at] = (byte) (xor ? screen[at] ^ c : c);
                }
            }
            break;
        case 30: // load color table entries 0-7
        case 31: // load color table entries 8-15
            int base = (p[off + 1] & 0x3F) == 30 ? 0 : 8;
            for (int i = 0; i < 8; i++) {
                int hi = p[d + 2 * i] & 0x3F, lo = p[d + 2 * i + 1] & 0x3F;
                int r = hi >> 2, g = ((hi & 3) << 2) | (lo >> 4), b = lo & 0x0F;
                palette[base + i] = (r * 17 << 16) | (g * 17 << 8) | b * 17;
            }
            break;
        default: // scrolling and transparency are not drawn
        }
    }

    private static BufferedImage frame(byte[] screen, int[] palette) {
        int[] rgb = new int[screen.length];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = palette[screen[i]];
        }
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, WIDTH, HEIGHT, rgb, 0, WIDTH);
        return img;
    }
}
