/*
 * Shared constants that the other classes reach by implementing this interface, so fonts, palette
 * and tunes are used by bare name. The fonts are all proportional, bold or plain, medium size
 * except the large title font. Each Snd loads its MIDI resource when the interface's fields are
 * initialized.
 */
import javax.microedition.lcdui.Font;

public interface DATA {
    Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font softKeyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font keyboardFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font scoreFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font boldFontE = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font boldFontF = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font boldFontG = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font creditsFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font boldFontH = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font plainFontC = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font boldFontJ = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font boldFontI = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * Sixteen int values; entries 9 to 15 repeat the values of entries 0 to 6 in a different
     * order.
     */
    int[] palette = new int[]{
        14861056, 10424673, 2826198, 14614528,
        6908265, 6408258, 8400400, 2827300,
        15724527, 14861056, 14614528, 6908265,
        6408258, 8400400, 10424673, 2826198
    };

    /**
     * A Snd whose player cannot be created keeps a null player and stays silent on play.
     */
    Snd introMusic = new Snd("/intro.mid");
    Snd ballMusic = new Snd("/ball_ball.mid");
    Snd ballMusicAlt = new Snd("/ball_ball2.mid");
    Snd winMusic = new Snd("/win.mid");
    Snd endMusic = new Snd("/end.mid");
}
