package smart.cleaner.booster.utility.net;

import wonder.city.utility.PayloadCodec;

/**
 * The request encoding of the app's server protocol; the work is done by PayloadCodec.
 */
public class ByteEncoder {

    public static int newSeed() {
        return PayloadCodec.randomXorKey();
    }

    public static byte[] encodeWithSeed(String data, int seed) {
        return PayloadCodec.pack(data, seed);
    }

    public static String decodeWithSeed(String data, int seed) {
        return PayloadCodec.unpack(data, seed);
    }

    // The key travels in the first byte of the packed data.
    public static byte[] encode(String data) {
        return PayloadCodec.pack(data, newSeed());
    }
}
