/*
 * Static byte, bit and array conversions: assembling little-endian 16-bit values from byte pairs,
 * packing a BitSet into bytes in two different bit orders, rendering bytes and bits as readable
 * text, and joining queued arrays into one flat array. No method keeps state, so the methods can
 * be called in any order.
 */
package com.zallatia.unimag.util;

import java.util.BitSet;
import java.util.Queue;

public class DataUtil {
    /* little-endian: b1 is the low byte, b2 the high byte */
    public static short shortFrom2Byte( byte b1, byte b2 ) {
        // Masking b1 with 0xff stops a negative low byte from sign-extending over the high byte.
        // b1 = 0x34 and b2 = 0x12 give 0x1234, and b1 = (byte)0xFF with b2 = 0x00 gives 0x00FF
        // (255) rather than -1.
        return ( short ) ( b1 & 0xff | ( ( b2 << 8 ) & 0xff00 ) );
    }

    /**
     * Returns null for a null or empty input. With an odd length the last byte is dropped because
     * length / 2 rounds down, so 5 bytes yield 2 shorts.
     */
    public static short[] covertByteArrayToShortArray( byte[] byteArray ) {
        short[] shortArray = null;

        if ( byteArray != null && byteArray.length > 0 ) {
            shortArray = new short[byteArray.length / 2];
            for ( int i = 0; i < shortArray.length; i++ ) {
                shortArray[i] = DataUtil.shortFrom2Byte( byteArray[i * 2],
                        byteArray[i * 2 + 1] );
            }
        }

        return shortArray;
    }

    /**
     * Packs bits most-significant first: bit i lands in byte i / 8 under mask 1 << (7 - i % 8).
     * Bit 0 sets 0x80 of byte 0, and bit 9 sets 0x40 of byte 1. The result always has count bytes,
     * and bytes with no set bit stay zero.
     */
    public static byte[] convertBitSetToByteArray( BitSet bitSet, int count ) {
        byte[] byteArray = new byte[count];
        for ( int i = 0; i < count * 8 && count < bitSet.size(); i++ ) {
            if ( bitSet.get( i ) ) {
                byteArray[( i / 8 )] |= 1 << ( 7 - ( i % 8 ) );
            }
        }
        return byteArray;
    }

    /**
     * Packs bits least-significant first and fills bytes from the end: bit i lands in byte count -
     * 1 - i / 8 under mask 1 << (i % 8). With count = 2, bit 0 sets 0x01 of byte 1 and bit 9 sets
     * 0x02 of byte 0. The loop also stops at bitSet.size(), so bits past the set's capacity are
     * left zero.
     */
    public static byte[] convertBitSetToByteArrayOpen( BitSet bitSet,
            int count ) {
        byte[] byteArray = new byte[count];
        for ( int i = 0; i < count * 8 && i < bitSet.size(); i++ ) {
            if ( bitSet.get( i ) ) {
                byteArray[( byteArray.length - ( i / 8 ) - 1 )] |= 1 << ( i % 8 );
            }
        }
        return byteArray;
    }

    /**
     * Emits two lowercase hex digits per byte and pads a single digit with a leading zero, so
     * {0x0A, (byte)0xFF} gives "0aff". An empty array returns null rather than "".
     */
    public static String convertByteArrayToHexString( byte[] array ) {
        if ( array.length > 0 ) {
            StringBuffer buf = new StringBuffer();
            for ( int i = 0; i < array.length; i++ ) {
                String s = Integer.toHexString( 0xff & array[i] );
                if ( s.length() == 1 )
                    s = "0" + s;
                buf.append( s );
            }
            return buf.toString();
        }
        return null;
    }

    /**
     * Prints bits up to bs.length(), the index after the highest set bit, so trailing clear bits
     * are not shown. Arguments that are not positive fall back to 8 bits per group and 4 groups
     * per line. With those defaults a space comes before bit 8 and a newline before bit 32.
     */
    public static String printRawBits( BitSet bs, int bitsPerGroup,
            int groupPerLine ) {
        int bitLength = 8;
        int groupLength = 4;

        if ( bs == null || bs.length() <= 0 ) {
            return "";
        }

        if ( bitsPerGroup > 0 ) {
            bitLength = bitsPerGroup;
        }

        if ( groupPerLine > 0 ) {
            groupLength = groupPerLine;
        }

        StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < bs.length(); i++ ) {
            if ( i != 0 ) {
                if ( i % ( bitLength * groupLength ) == 0 ) {
                    sb.append( "\n" );
                } else if ( i % ( bitLength ) == 0 ) {
                    sb.append( " " );
                }
            }
            sb.append( bs.get( i ) ? "1" : "0" );
        }

        return sb.toString();
    }

    public static String printByte( byte[] ab, int num ) {
        if ( ab == null ) {
            return "";
        }
        int mod = 8;
        if ( num != 0 ) {
            mod = num;
        }
        StringBuffer b = new StringBuffer();
        for ( int i = 0; i < ab.length; i++ ) {
            if ( i % mod == 0 ) {
                b.append( "\n" + String.format( "%08d", i+num ) + ": " + " " );
            }
            b.append( String.format( "%02X", ab[i] ) + " " );
        }
        return b.toString();
    }

    /**
     * Removes only the space character, not tabs or other whitespace. Null and empty strings are
     * returned unchanged.
     */
    public static String removeSpace( String s ) {
        if ( s != null && s.length() > 0 ) {
            if ( s.indexOf( " " ) != -1 ) {
                s = s.replaceAll( " ", "" );
            }
        }

        return s;
    }

    /**
     * Joins the byte arrays in the queue's iteration order without removing them from the queue. A
     * null or empty queue gives null.
     */
    @SuppressWarnings( { "unused", "unchecked" } )
    private static byte[] convertByteArrayQueueToFlatArray( Queue<byte[]> queue ) {
        if ( queue != null && queue.size() > 0 ) {
            Object[] objectArray = queue.toArray();

            byte[][] queueArray = new byte[objectArray.length][];
            int totalSize = 0;
            for ( int i = 0; i < objectArray.length; i++ ) {
                queueArray[i] = ( byte[] )objectArray[i];
                totalSize += queueArray[i].length;
            }

            byte[] byteArray = new byte[totalSize];
            int savedSize = 0;
            for ( int i = 0; i < queueArray.length; i++ ) {
                byte[] thisArray = queueArray[i];
                System.arraycopy( thisArray, 0, byteArray, savedSize,
                        thisArray.length );
                savedSize += thisArray.length;
            }

            return byteArray;
        } else {
            return null;
        }
    }

    @SuppressWarnings( { "unused", "unchecked" } )
    public static short[] convertShortArrayQueueToFlatArray(
            Queue<short[]> queue ) {
        // With exactly one element the queue is polled, so that element is removed and returned as
        // the same array instance. With two or more elements the queue is left intact and a new
        // array holds copies in iteration order.
        if ( queue != null && queue.size() > 0 ) {
            if ( queue.size() == 1 ) {
                return ( short[] )queue.poll();
            }

            Object[] objectArray = queue.toArray();

            int totalSize = 0;
            for ( int i = 0; i < objectArray.length; i++ ) {
                totalSize += ( ( short[] )objectArray[i] ).length;
            }

            short[] shortArray = new short[totalSize];
            int savedSize = 0;
            for ( int i = 0; i < objectArray.length; i++ ) {
                short[] thisArray = ( short[] )objectArray[i];
                System.arraycopy( thisArray, 0, shortArray, savedSize,
                        thisArray.length );
                savedSize += thisArray.length;
            }

            return shortArray;
        } else {
            return null;
        }
    }

    /**
     * Joins object arrays the same way. Element references are copied, not the objects they point
     * to.
     */
    @SuppressWarnings( { "unused", "unchecked" } )
    private static Object[] convertArrayQueueToFlatArray( Queue<Object[]> queue ) {
        if ( queue != null && queue.size() > 0 ) {
            Object[] objectArray = queue.toArray();

            Object[][] queueArray = new Object[objectArray.length][];
            int totalSize = 0;
            for ( int i = 0; i < objectArray.length; i++ ) {
                queueArray[i] = ( Object[] )objectArray[i];
                totalSize += queueArray[i].length;
            }

            Object[] flatObjectArray = new Object[totalSize];
            int savedSize = 0;
            for ( int i = 0; i < queueArray.length; i++ ) {
                Object[] thisArray = queueArray[i];
                System.arraycopy( thisArray, 0, flatObjectArray, savedSize,
                        thisArray.length );
                savedSize += thisArray.length;
            }

            return flatObjectArray;
        } else {
            return null;
        }
    }
}
