/*
 * Turns outgoing text into a framed, compressed, XOR-masked binary message, and decodes incoming
 * text. pack deflates the text, masks it through xorDeflate, and prefixes a 6-byte header. unpack
 * drops the first character of its input, Base64-decodes and raw-inflates the rest, XORs the
 * result with the key, and decodes it as UTF-8. randomXorKey supplies keys from 1 to 127.
 */
package wonder.city.utility;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

public class PayloadCodec {
    static String tag = PayloadCodec.class.getName();

    public static byte[] pack(String data, int xor_key) {
        final int dtlen = 16;
        final int delen = 16;
        int messageID = 1;
        // Random value from about 1000 to 61000, written into the header and not otherwise used
        // here.
        long delay = Math.round(Math.random() * 60000 + 1000);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);

        byte [] buff = xorDeflate(data.trim(), xor_key);
        long datalen = buff.length;

        try {
            // Header layout: key byte, message id byte, then two big-endian 16-bit fields for
            // payload length and delay. write(int) keeps only the low 8 bits of the key.
            dos.write(xor_key);
            dos.write(messageID);
            // Masking with 0xFFFF keeps only the low 16 bits, so a 70000-byte payload would record
            // 4464.
            dos.writeShort((int) (datalen & ((1 << dtlen) - 1)));
            dos.writeShort((int) (delay & ((1 << delen) - 1)));
            dos.write(buff);
            dos.flush();
            dos.close();
        } catch (Exception e) {

        }
        return out.toByteArray();
    }

    public static String unpack(String data, int xor_key) {
        data = data.substring(1);
        // ISO-8859-1 maps each char back to exactly one byte, undoing the same charset used in
        // inflateBase64 so the inflated bytes come through unchanged.
        byte[] buff = inflateBase64(data).getBytes(Charset.forName("ISO-8859-1"));
        byte[] buff2 = new byte[buff.length];

        for (int i = 0; i < buff.length; i++) {
            // XOR with the key is its own inverse; with key 0x20, byte 0x41 becomes 0x61 and 0x61
            // becomes 0x41.
            buff2[i] = (byte) ((buff[i] & 0xff) ^ xor_key);
        }

        String rst;
        try {
            rst = new String(buff2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            rst = new String(buff2);
        }

        return rst;
    }

    public static byte[] xorDeflate(String data, int xor_key) {
        byte[] buff = deflate(data);
        byte[] buff2 = new byte[buff.length];
        for (int i = 0; i < buff.length; i++) {
            buff2[i] = (byte) ((buff[i] & 0xff) ^ xor_key);
        }
        return buff2;
    }

    public static byte[] deflate(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // nowrap true gives raw deflate with no zlib header or checksum, matching the
        // Inflater(true) used in inflateBase64.
        DeflaterOutputStream dos = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION, true));
        data = data.trim();

        try {
            byte[] buffer = data.getBytes();
            dos.write(buffer);
        } catch (Exception e) {

        }
        try {
            dos.finish();
            dos.flush();
            dos.close();
        } catch (IOException e) {

        }
        return out.toByteArray();
    }

    public static String inflateBase64(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InflaterOutputStream ios = new InflaterOutputStream(out, new Inflater(true));
        data = data.trim();

        try {
            byte[] buffer = Base64.decode(data, Base64.DEFAULT);
            ios.write(buffer);
        } catch (Exception e) {
            // Bad Base64 or corrupt deflate data reaches the caller as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        try {
            ios.finish();
            ios.flush();
            ios.close();
        } catch (IOException e) {
        }
        return new String(out.toByteArray(), Charset.forName("ISO-8859-1"));
    }

    public static int randomXorKey() {
        // Math.random() * 126 + 1, rounded, yields an integer from 1 to 127.
        return (int) Math.round(Math.random() * (127 - 1) + 1);
    }
}
