/*
 * Parses the packed TABLE string once, when the class loads, into three arrays indexed by function
 * number (name, least and most argument count) and a map from upper-case name to number. Parser
 * looks a call up with getId, then checks its argument count against getMinArgs and getMaxArgs;
 * getName maps a number back to its name. Numbers that TABLE skips keep a null name and counts of
 * 0.
 */
package Z;

import java.util.HashMap;
import java.util.Locale;

/**
 * The function table: names, numbers and argument counts. Functions keep the numbers the legacy
 * file format gives them (SUM is 4, DATE 65, TIME 66, SUBTOTAL 344, GETPIVOTDATA 358). Number 255
 * stands for a function the table does not know; such a token keeps its name.
 */
public class Functions {
    /**
     * Each named number equals the one TABLE gives that name, except EXTERNAL: TABLE lists nothing
     * at 255, so getName(255) gives null.
     */
    public static final short COUNT = 0, IF = 1, SUM = 4, AVERAGE = 5, MIN = 6, MAX = 7, ROW = 8, COLUMN = 9,
        CHOOSE = 100, DATE = 65, TIME = 66, SUBTOTAL = 344, GETPIVOTDATA = 358, HYPERLINK = 359, EXTERNAL = 255;

    // number:NAME:least arguments:most arguments
    private static final String TABLE =
        "0:COUNT:0:30 1:IF:2:3 2:ISNA:1:1 3:ISERROR:1:1 4:SUM:0:30 5:AVERAGE:1:30 6:MIN:1:30 7:MAX:1:30 "
        + "8:ROW:0:1 9:COLUMN:0:1 10:NA:0:0 11:NPV:2:30 12:STDEV:1:30 13:DOLLAR:1:2 14:FIXED:1:3 15:SIN:1:1 "
        + "16:COS:1:1 17:TAN:1:1 18:ATAN:1:1 19:PI:0:0 20:SQRT:1:1 21:EXP:1:1 22:LN:1:1 23:LOG10:1:1 24:ABS:1:1 "
        + "25:INT:1:1 26:SIGN:1:1 27:ROUND:2:2 28:LOOKUP:2:3 29:INDEX:2:4 30:REPT:2:2 31:MID:3:3 32:LEN:1:1 "
        + "33:VALUE:1:1 34:TRUE:0:0 35:FALSE:0:0 36:AND:1:30 37:OR:1:30 38:NOT:1:1 39:MOD:2:2 40:DCOUNT:3:3 "
        + "41:DSUM:3:3 42:DAVERAGE:3:3 43:DMIN:3:3 44:DMAX:3:3 45:DSTDEV:3:3 46:VAR:1:30 47:DVAR:3:3 48:TEXT:2:2 "
        + "49:LINEST:1:4 50:TREND:1:4 51:LOGEST:1:4 52:GROWTH:1:4 56:PV:3:5 57:FV:3:5 58:NPER:3:5 59:PMT:3:5 "
        + "60:RATE:3:6 61:MIRR:3:3 62:IRR:1:2 63:RAND:0:0 64:MATCH:2:3 65:DATE:3:3 66:TIME:3:3 67:DAY:1:1 "
        + "68:MONTH:1:1 69:YEAR:1:1 70:WEEKDAY:1:2 71:HOUR:1:1 72:MINUTE:1:1 73:SECOND:1:1 74:NOW:0:0 "
        + "75:AREAS:1:1 76:ROWS:1:1 77:COLUMNS:1:1 78:OFFSET:3:5 82:SEARCH:2:3 83:TRANSPOSE:1:1 86:TYPE:1:1 "
        + "97:ATAN2:2:2 98:ASIN:1:1 99:ACOS:1:1 100:CHOOSE:2:30 101:HLOOKUP:3:4 102:VLOOKUP:3:4 105:ISREF:1:1 "
        + "109:LOG:1:2 111:CHAR:1:1 112:LOWER:1:1 113:UPPER:1:1 114:PROPER:1:1 115:LEFT:1:2 116:RIGHT:1:2 "
        + "117:EXACT:2:2 118:TRIM:1:1 119:REPLACE:4:4 120:SUBSTITUTE:3:4 121:CODE:1:1 124:FIND:2:3 125:CELL:1:2 "
        + "126:ISERR:1:1 127:ISTEXT:1:1 128:ISNUMBER:1:1 129:ISBLANK:1:1 130:T:1:1 131:N:1:1 140:DATEVALUE:1:1 "
        + "141:TIMEVALUE:1:1 142:SLN:3:3 143:SYD:4:4 144:DDB:4:5 148:INDIRECT:1:2 162:CLEAN:1:1 163:MDETERM:1:1 "
        + "164:MINVERSE:1:1 165:MMULT:2:2 167:IPMT:4:6 168:PPMT:4:6 169:COUNTA:0:30 183:PRODUCT:0:30 184:FACT:1:1 "
        + "189:DPRODUCT:3:3 190:ISNONTEXT:1:1 193:STDEVP:1:30 194:VARP:1:30 195:DSTDEVP:3:3 196:DVARP:3:3 "
        + "197:TRUNC:1:2 198:ISLOGICAL:1:1 199:DCOUNTA:3:3 212:ROUNDUP:2:2 213:ROUNDDOWN:2:2 216:RANK:2:3 "
        + "219:ADDRESS:2:5 220:DAYS360:2:3 221:TODAY:0:0 227:MEDIAN:1:30 228:SUMPRODUCT:1:30 229:SINH:1:1 "
        + "230:COSH:1:1 231:TANH:1:1 232:ASINH:1:1 233:ACOSH:1:1 234:ATANH:1:1 235:DGET:3:3 244:INFO:1:1 "
        + "247:DB:4:5 252:FREQUENCY:2:2 261:ERROR.TYPE:1:1 269:AVEDEV:1:30 273:BINOMDIST:4:4 276:COMBIN:2:2 "
        + "279:EVEN:1:1 285:FLOOR:2:2 288:CEILING:2:2 298:ODD:1:1 300:POISSON:3:3 318:DEVSQ:1:30 321:SUMSQ:0:30 "
        + "325:LARGE:2:2 326:SMALL:2:2 336:CONCATENATE:0:30 337:POWER:2:2 342:RADIANS:1:1 343:DEGREES:1:1 "
        + "344:SUBTOTAL:2:30 345:SUMIF:2:3 346:COUNTIF:2:2 347:COUNTBLANK:1:1 358:GETPIVOTDATA:2:30 "
        + "359:HYPERLINK:1:2 361:AVERAGEA:1:30 362:MAXA:1:30 363:MINA:1:30 366:STDEVA:1:30 367:VARA:1:30";

    /**
     * Size 368 makes the highest listed number, 367 for VARA, a valid index; all three arrays
     * share that size.
     */
    private static final String[] s_names = new String[368];
    private static final byte[] s_minArgs = new byte[368];
    private static final byte[] s_maxArgs = new byte[368];
    /**
     * Keys are the names exactly as TABLE writes them, all upper case; values are Short numbers.
     */
    private static final HashMap s_ids = new HashMap();

    static {
        // Entries are split on single spaces, so a doubled space would give an empty entry and
        // make parseInt fail when the class loads.
        final String[] entries = TABLE.split(" ");
        for (int i = 0; i < entries.length; i++) {
            final String[] e = entries[i].split(":");
            final int id = Integer.parseInt(e[0]);
            // For 4:SUM:0:30 this stores SUM at index 4 with counts 0 and 30, and maps SUM to 4; a
            // repeated number or name overwrites the earlier one.
            s_names[id] = e[1];
            s_minArgs[id] = Byte.parseByte(e[2]);
            s_maxArgs[id] = Byte.parseByte(e[3]);
            s_ids.put(e[1], Short.valueOf((short)id));
        }
    }

    /** The number of the named function (any case); -1 when the table does not know it. */
    public static short getId(final String name) {
        // Upper-casing with a fixed locale matches the upper-case keys whatever the default locale
        // is, so sum, Sum and SUM all give 4.
        final Short id = (Short)s_ids.get(name.toUpperCase(Locale.ENGLISH));
        return id == null ? -1 : id.shortValue();
    }

    /** The name of a function number; null when the table does not know it. */
    public static String getName(final int id) {
        // Numbers outside 0 to 367 give null without indexing; numbers inside that range that
        // TABLE skips, such as 53, give null too.
        return id >= 0 && id < s_names.length ? s_names[id] : null;
    }

    /**
     * The number must lie in 0 to 367, or the array access throws; a skipped number gives 0.
     * Parser calls this only with a number getId returned.
     */
    public static int getMinArgs(final int id) {
        return s_minArgs[id];
    }

    /**
     * Indexed like getMinArgs; for SUM this gives 30.
     */
    public static int getMaxArgs(final int id) {
        return s_maxArgs[id];
    }
}
