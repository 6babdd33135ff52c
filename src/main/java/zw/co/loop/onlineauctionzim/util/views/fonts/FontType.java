/*
 * Lists bundled font files as enum constants, each storing the relative path of one font file in
 * its assetUrl field.
 */
package zw.co.loop.onlineauctionzim.util.views.fonts;

/**
 * Each constant names one font file by a path that already includes the fonts/ folder.
 */
public enum FontType {
    FRUTIGER_LIGHT("fonts/FTLC.ttf"),
    FRUITIGER_BOLD("fonts/FTB.ttf"),
    TRAJAN_NORMAL("fonts/TrajansCapsNormal.ttf"),
    ROBOTO_MONO("fonts/RobotoMonoRegular.ttf"),
    FUTURA("fonts/Futura.ttf"),
    FUTURA21("fonts/Futura21.ttf"),
    FUTURABOLD("fonts/FuturaBoldCondensedBT.ttf"),
    GARAMOND("fonts/GaramondNormal.ttf"),
    /**
     * Unlike most entries, this path ends in an upper-case .TTF and is stored exactly as written.
     */
    GARAMONDBOLD("fonts/GaramondBold.TTF"),
    GARAMONDEXTRA("fonts/GaramondExtra.TTF"),
    ROBOTO_REGULAR("fonts/RobotoRegular.ttf"),
    ENGLEBERT("fonts/EnglebertRegular.ttf"),
    NOLASCO("fonts/Nolasco.ttf"),
    MYRIADPRO("fonts/MyriadProRegular.ttf"),
    EUROSPORT("fonts/Eurosport.ttf"),
    LATO_MEDIUM("fonts/LatoMedium.ttf"),
    ROBOTO_BOLD("fonts/RobotoBold.ttf"),
    JAF("fonts/jaf_bernino_sans_normal_400.ttf"),
    PT_SERIF("fonts/PTSerifRegular.ttf"),
    UBUNTU("fonts/Ubuntu.ttf");

    /**
     * Package-private and final, so code in this package can read the path directly, and it never
     * changes after the constant is built.
     */
    final String assetUrl;

    FontType(final String assetUrl) {
        this.assetUrl = assetUrl;
    }
}
