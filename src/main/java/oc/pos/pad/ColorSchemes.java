/*
 * Maps a scheme id and a resource code to an int used for display, and exposes the scheme names
 * and ids so a scheme can be chosen. Both tables in getColorScheme use the same resource codes, so
 * a caller can change theme by changing only the scheme id. Ids start at 1, and getName relies on
 * that when it indexes the name array.
 */
package oc.pos.pad;

public class ColorSchemes {

    /**
     * Indexed by id minus one, so the order here must match SCHEME_IDS.
     */
    public static final String SCHEME_NAMES[] = new String[] {
	"Light Mode",
	"Dark Mode"
    };

    /**
     * These values equal LIGHT_MODE and DARK_MODE, the only schemes getColorScheme has tables for.
     */
    public static final int SCHEME_IDS[] = new int[] {
	1,
	2
    };

    private static final int LIGHT_MODE = 1;
    private static final int DARK_MODE = 2;
    
    /**
     * Codes -3 to -1 return literal int constants, 0 to 100 return drawable ids and 101 to 103
     * return layout ids, so a caller must know which kind a code yields. An inner switch with no
     * matching case does not return. A dark-scheme code missing from the dark table falls through
     * into the light table, and one missing there reaches default. For example, (2, 12) returns
     * R.drawable.submit_small_dark, (2, 20) matches neither table and returns 2, and (3, 0)
     * returns 3.
     */
    public static int getColorScheme(int SCHEME, int RESOURCE) {
	switch (SCHEME) {
            case DARK_MODE:
        	switch (RESOURCE) {
                case -3:
        	    return 0xFF0093FF;
                case -2:
        	    return 0xFF000000;
                case -1:
        	    return 0xFFFFFFFF;
                case 0:
        	    return R.drawable.zero_dark;
                case 1:
        	    return R.drawable.one_dark;
                case 2:
        	    return R.drawable.two_dark;
                case 3:
        	    return R.drawable.three_dark;
                case 4:
        	    return R.drawable.four_dark;
                case 5:
        	    return R.drawable.five_dark;
                case 6:
        	    return R.drawable.six_dark;
                case 7:
        	    return R.drawable.seven_dark;
                case 8:
        	    return R.drawable.eight_dark;
                case 9:
        	    return R.drawable.nine_dark;
                case 10:
        	    return R.drawable.close_x_dark;
                case 11:
        	    return R.drawable.clear_dark;
                case 12:
        	    return R.drawable.submit_small_dark;
                case 13:
        	    return R.drawable.dot_dark;
                case 14:
        	    return R.drawable.submit_large_dark;
                case 15:
        	    return R.drawable.connect_dark;
                case 16:
        	    return R.drawable.settings_dark;
                case 17:
        	    return R.drawable.demo_dark;
                case 18:
        	    return R.drawable.comp_holder_dark;
                case 19:
        	    return R.drawable.ticket_top_dark;
                case 50:
        	    return R.drawable.print_tickets_dark;
                case 51:
        	    return R.drawable.split_dark;
                case 52:
        	    return R.drawable.unsplit_dark;
                case 53:
        	    return R.drawable.edit_order_dark;
                case 95:
        	    return R.drawable.cs_background_dark;
                case 96:
        	    return R.drawable.oc_dark;
                case 97:
        	    return R.drawable.black_back_dotted_border_s;
                case 98:
        	    return R.drawable.arrow_small_dark;
                case 99:
        	    return R.drawable.tablet_background_dark;
                case 100:
        	    return R.drawable.black_back_dotted_border;
                case 101:
        	    return R.layout.thesecondstandarddark;
                case 102:
        	    return R.layout.connection_setup2;
                case 103:
                    return R.layout.device_name_dark;
        	}
            // Reached directly for scheme 1, and by fall-through when the dark table has no match.
            case LIGHT_MODE:
        	switch (RESOURCE) {
                case -3:
                   return 0xFFFF6C00;
                case -2:
                   return 0xFFFFFFFF;
                case -1:
                   return 0xFF000000;
                case 0:
                   return R.drawable.zero;
                case 1:
                   return R.drawable.one;
                case 2:
                   return R.drawable.two;
                case 3:
                   return R.drawable.three;
                case 4:
                   return R.drawable.four;
                case 5:
                   return R.drawable.five;
                case 6:
                   return R.drawable.six;
                case 7:
                   return R.drawable.seven;
                case 8:
                   return R.drawable.eight;
                case 9:
                   return R.drawable.nine;
                case 10:
                   return R.drawable.close_x;
                case 11:
                   return R.drawable.clear;
                case 12:
                   return R.drawable.submit_small;
                case 13:
                   return R.drawable.dot;
                case 14:
                   return R.drawable.submit_large;
                case 15:
                   return R.drawable.connect;
                case 16:
                   return R.drawable.settings;
                case 17:
                   return R.drawable.demo;
                case 18:
                   return R.drawable.comp_holder;
                case 19:
                   return R.drawable.ticket_top;
                case 50:
                   return R.drawable.print_tickets;
                case 51:
                   return R.drawable.split;
                case 52:
                   return R.drawable.unsplit;
                case 53:
                   return R.drawable.edit_order;
                case 95:
                   return R.drawable.cs_background;
                case 96:
                   return R.drawable.oc;
                case 97:
                   return R.drawable.white_back_dotted_border_s;
                case 98:
                   return R.drawable.arrow_small;
                case 99:
                   return R.drawable.tablet_background;
                case 100:
                   return R.drawable.white_back_dotted_border;
                case 101:
                   return R.layout.thesecondstandard;
                case 102:
                   return R.layout.connection_setup1;
                case 103:
                    return R.layout.device_name;
        	}
        // Any scheme id other than 1 or 2 comes here directly, whatever the resource code.
        default:
            // unknown resource or scheme: hand back the scheme id
            return SCHEME;
	}
    }
    
    /**
     * Returns the shared array itself, so changes a caller makes are seen by every later caller.
     */
    public static String[] getNames() {
    	return SCHEME_NAMES;
        }
    
    public static int[] getIds() {
    	return SCHEME_IDS;
        }
    
    /**
     * An ID of 1 gives "Light Mode" and 2 gives "Dark Mode"; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getName(final int ID) {
    	return SCHEME_NAMES[ID -1];
    }
    
    /**
     * Returns R.drawable.add for every ID, including null.
     */
    public static int tableSwitch (final String ID) {
	return R.drawable.add;
    }
}
