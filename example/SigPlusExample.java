import com.calretec.sigplus.SigPlus;

import java.awt.Frame;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Captures a signature from a tablet and saves it.
 *
 *   java -cp <classpath> example/SigPlusExample.java <port> [seconds] [name]
 *
 * shows the signature in a window while the tablet on <port> is open for the given seconds
 * (default 10), then writes <name>.sig and <name>.png (default name "signature").
 */
public class SigPlusExample {

    public static void main(String[] args) throws Exception {
        int seconds = (args.length > 1) ? Integer.parseInt(args[1]) : 10;
        String name = (args.length > 2) ? args[2] : "signature";

        Frame frame = new Frame("Sign on the tablet");
        SigPlus sigPlus = new SigPlus();
        frame.add(sigPlus);
        frame.setSize(500, 200);
        frame.setVisible(true);

        // The port is the first argument and is required; with no arguments this line throws.
        sigPlus.setTabletComPort(args[0]);
        sigPlus.setTabletState(1);
        if (sigPlus.getTabletState() != 1) {
            System.out.println("cannot open the tablet on " + args[0]);
            System.exit(1);
        }
        System.out.println("sign within " + seconds + " seconds");
        // The long literal keeps the product out of int range trouble: 3,000,000 seconds is
        // 3,000,000,000 ms, past the int limit.
        Thread.sleep(seconds * 1000L);
        sigPlus.setTabletState(0);

        System.out.println("strokes: " + sigPlus.getNumberOfStrokes() + ", points: " + sigPlus.numberOfTabletPoints());
        for (int stroke = 0; stroke < sigPlus.getNumberOfStrokes(); stroke++) {
            StringBuilder points = new StringBuilder("stroke " + stroke + ":");
            for (int point = 0; point < sigPlus.getNumPointsForStroke(stroke); point++) {
                points.append(' ').append(sigPlus.getPointXValue(stroke, point)).append(',')
                      .append(sigPlus.getPointYValue(stroke, point));
            }
            System.out.println(points);
        }

        // The .sig file is written with the image parameters in force before the sizes below are
        // set.
        sigPlus.exportSigFile(name + ".sig");
        // sigImage sizes its buffer from these image parameters, so they must be set before it is
        // called.
        sigPlus.setImageXSize(500);
        sigPlus.setImageYSize(150);
        sigPlus.setImagePenWidth(3);
        ImageIO.write(sigPlus.sigImage(), "png", new File(name + ".png"));
        System.out.println("wrote " + name + ".sig and " + name + ".png");
        frame.dispose();
    }
}
