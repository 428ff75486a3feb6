import javax.microedition.lcdui.Font;

/**
 * Constants shared by every class that implements this interface; the fonts and sounds are created
 * once, when the interface is first used.
 */
public interface DATA {
    /**
     * 64 is the proportional face and 1 is bold; size 16 is large and 0 is medium.
     */
    Font titleFont = Font.getFont(64, 1, 16);
    Font menuFont = Font.getFont(64, 1, 0);
    Font softKeyFont = Font.getFont(64, 1, 0);
    Font keyboardFont = Font.getFont(64, 1, 0);
    Font scoreFont = Font.getFont(64, 1, 0);
    Font boldFontE = Font.getFont(64, 1, 0);
    Font boldFontF = Font.getFont(64, 1, 0);
    Font textFont = Font.getFont(64, 0, 0);
    Font boldFontG = Font.getFont(64, 1, 0);
    Font creditsFont = Font.getFont(64, 0, 0);
    Font boldFontH = Font.getFont(64, 1, 0);
    Font plainFontC = Font.getFont(64, 0, 0);
    Font boldFontJ = Font.getFont(64, 1, 0);
    Font boldFontI = Font.getFont(64, 1, 0);

    /**
     * RGB colours in 0xRRGGBB form; the second half repeats the first set of colours in a
     * different order.
     */
    int[] palette = new int[]{
        14861056, 10424673, 2826198, 14614528,
        6908265, 6408258, 8400400, 2827300,
        15724527, 14861056, 14614528, 6908265,
        6408258, 8400400, 10424673, 2826198
    };

    /**
     * Each sound loads and prefetches its MIDI file when DATA is initialised.
     */
    Snd introMusic = new Snd("/intro.mid");
    Snd ballMusic = new Snd("/ball_ball.mid");
    Snd ballMusicAlt = new Snd("/ball_ball2.mid");
    Snd winMusic = new Snd("/win.mid");
    Snd endMusic = new Snd("/end.mid");
}
