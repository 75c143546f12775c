package com.gallatix.commons.uuid;

import com.gallatix.commons.Constants;
import com.gallatix.commons.properties.PropertiesLoader;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * UUID Generator.
 * 
 */
public final class UUIDGenerator {

    /** Default MAC file name and location. */
    private static final String DEF_MAC_FILE = "classpath:uuid.properties";

    /** Property key for the MAC addr. */
    private static final String MAC_KEY = "mac";

    /** The value used to convert from DCE to POSIX clock standard. */
    private static final long DCE_TO_POSIX = 122192928000000L;

    /** Default sleep time in milliseconds when the clock re-syncs. */
    private static final long DEF_CLK_SYNC_TIME = 10L;

    /** Array for hex conversions. */
    private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /** The number of UUIDs that we allow per tick. */
    private static final int DEF_UUIDS_PER_TICK = 1000;

    /** Used for the Variant byte for UUID. */
    private static final int VARIANT_BYTE = 0x80;

    /** Used for the Clock Version byte for UUID. */
    private static final byte CLOCK_VER_BYTE = 0x10;

    /** The generator object. */
    private static UUIDGenerator uuidGen;

    /** The file containing the MAC address. */
    private static String macFile = DEF_MAC_FILE;

    /** The number of UUIDs allocated for the current tick. */
    private int uuidsThisTick;

    /** Number of UUIDs allowed per tick. */
    private int uuidsPerTick;

    /** Timestamp of the last UUID. */
    private long lastTS;

    /** Sleep time in milliseconds if we get out of sync. */
    private long clockSync;

    /** Random sequence byte array. */
    private byte[] clockSeq;

    /** The MAC address byte representation. */
    private byte[] macBytes;

    /**
     * Set the name/location of the MAC address file.
     * 
     * @param filename one of the many resource locations that specifies a MAC address
     *            file.
     */
    public static synchronized void setMacFile(String filename) {
        macFile = filename;
    }

    /**
     * Reset the singleton and the MAC file to their defaults.
     */
    static synchronized void reset() {
        // The next getInstance builds and initializes a fresh generator.
        uuidGen = null;
        macFile = DEF_MAC_FILE;
    }

    /**
     * Get the singleton generator.
     * 
     * @return a handle to the UUIDGenerator.
     */
    public static synchronized UUIDGenerator getInstance() {
        // initialize reads macFile only here, so setMacFile after the first call has no effect
        // until reset.
        if (uuidGen == null) {
            UUIDGenerator gen = new UUIDGenerator();

            gen.initialize();
            uuidGen = gen;
        }

        return uuidGen;
    }

    /**
     * Get a new UUID as specified by the algorithm.
     * 
     * @return the UUID
     */
    public synchronized String createUUID() {
        return toText(getUUIDBytes(), true, null);
    }

    /**
     * Get a new UUID as specified by the algorithm, but in a packed format.
     * 
     * @return the UUID
     */
    public synchronized String createPackedUUID() {
        return createPackedUUID(null);
    }

    /**
     * Get a new UUID as specified by the algorithm, but in a packed format.
     * 
     * @param prefix String to prefix the id with.
     * @return the UUID
     */
    public synchronized String createPackedUUID(String prefix) {
        return toText(getUUIDBytes(), false, prefix);
    }

    /**
     * Get a new UUID as specified by the algorithm in packed byte array format.
     * 
     * @return the UUID
     */
    public synchronized byte[] createBinaryUUID() {
        return getUUIDBytes();
    }

    /**
     * Get a new object key.
     * 
     * @param prefix value to prefix key with
     * @return the encoded object key to use
     */
    public synchronized byte[] createBinaryOID(String prefix) {
        String uuid = createPackedUUID(prefix);
        // The packed form, prefix included, encoded as UTF-8.
        return uuid.getBytes(Constants.UTF8);
    }

    /**
     * Converts the UUID byte representation to text.
     * 
     * @param uuid the UUID byte representation.
     * @param withSeparator true if you want the tokens separated with a hyphen.
     * @param prefix String to prefix the id with.
     * @return the text representation of the UUID.
     */
    public String toText(byte[] uuid, boolean withSeparator, String prefix) {
        StringBuilder sb = new StringBuilder();

        if (prefix != null) {
            sb.append(prefix);
        }

        for (int i = 0; i < uuid.length; i++) {
            // Hyphens before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 layout for 16 bytes; without
            // them the result is 32 hex characters.
            if (withSeparator && (i == 4 || i == 6 || i == 8 || i == 10)) {
                sb.append('-');
            }

            sb.append(byteToHex(uuid[i]));
        }

        return sb.toString();
    }

    /**
     * Initialize the useable byte variables for the generator.
     * <ul>
     * <li>Clock Synchronization sleep to 10 milliseconds</li>
     * <li>UUIDs Per Tick to 1000</li>
     * <li>Construct random byte array for the MAC address</li>
     * <li>Load MAC address param file or check default location</li>
     * <li>Generate random Clock Sequence ID in 2 bytes
     * </ul>
     * 
     */
    private void initialize() {

        SecureRandom secRandom = new SecureRandom();

        // set clock sync sleep time to 10 millis
        clockSync = DEF_CLK_SYNC_TIME;
        uuidsPerTick = DEF_UUIDS_PER_TICK;
        macBytes = new byte[6];

        // A null file name skips loading; a missing key or a load failure also falls back to a
        // generated MAC.
        if (macFile == null) {
            generateMac(secRandom); // generate a MAC address
        } else { // use passed in file
            try {
                Properties prop = PropertiesLoader.getInstance().load(macFile);
                String addrStr = prop.getProperty(MAC_KEY);

                if (addrStr == null) {
                    generateMac(secRandom); // generate a MAC address
                } else {
                    extractMac(addrStr); // The MAC address provided from the file.
                }
            } catch (IOException e) {
                generateMac(secRandom); // generate a MAC address
            }
        }

        // Gives 0..4095. The 0x1fff mask keeps all of it, and the top bit of the high byte is then
        // forced to 1.
        int seqInt = secRandom.nextInt(0x1000); // 12 bits

        // grab first 13
        seqInt &= 0x1fff;
        clockSeq = new byte[2];
        clockSeq[0] = (byte) ((seqInt >> 8) & 0xff);
        clockSeq[1] = (byte) (seqInt & 0xff);

        // set high 2 variant bits to binary 10
        clockSeq[0] = (byte) (((seqInt >> 8) & 0xff) | VARIANT_BYTE);

        uuidsThisTick = 0;
        // Starts at the current time, so a first UUID in the same millisecond already increments
        // the counter.
        lastTS = getUniversalTime();
    }

    /**
     * Parse property string into byte representation.
     * 
     * @param mac the MAC address string read from a file.
     */
    private void extractMac(String mac) {
        // Expects up to six hex octets joined by ':'. More than six throws
        // ArrayIndexOutOfBoundsException. Missing octets stay 0. A non-hex octet throws
        // NumberFormatException, which the IOException handler does not catch.
        String[] macVals = StringUtils.split(mac, ':');

        for (int i = 0; i < macVals.length; i++) {
            Integer oct = Integer.valueOf(macVals[i], 16);
            // Keeps only the low 8 bits, so "1ff" is stored as 0xff.
            macBytes[i] = oct.byteValue();
        }
    }

    /**
     * Generate the MAC address by using system info if there was not a MAC file/resource
     * specified. 1st 2 bytes are generated random, the last 4 bytes represent the
     * local host IP address.
     * 
     * @param secRandom the generator for byte values.
     */
    private void generateMac(SecureRandom secRandom) {
        secRandom.nextBytes(macBytes);
        // Needs at least four bytes in localHostAddr; they overwrite the random bytes at positions
        // 2-5.
        System.arraycopy(Constants.localHostAddr, 0, macBytes, 2, 4);
    }

    /**
     * Get the current time in the universal format accepted in the UUID spec.
     * 
     * @return the current time offset by the DCE to POSIX conversion value.
     */
    private long getUniversalTime() {
        // Millisecond time scaled by 1,000,000 plus the fixed offset, e.g. 2 ms gives 2,000,000 +
        // 122192928000000.
        return (System.currentTimeMillis() * 1000000L) + DCE_TO_POSIX;
    }

    /**
     * Convert a byte to an alphanumeric value.
     * 
     * @param b the byte to convert to an alpha.
     * @return an alpha representation of the byte value
     */
    private String byteToHex(byte b) {
        StringBuffer hexVal = new StringBuffer(2);

        // Masking before the shift avoids sign extension, so (byte) 0xAB gives "ab".
        int hi = (b & 0xf0) >> 4;
        int lo = b & 0x0f;
        hexVal.append(HEX_CHARS[hi]);
        hexVal.append(HEX_CHARS[lo]);

        return hexVal.toString();
    }

    /**
     * generate the time based UUID info.
     * 
     * @return time based UUID.
     */
    private byte[] getUUIDBytes() {
        byte[] uuid;

        // Serialize clock allocation and byte generation across threads
        synchronized (UUIDGenerator.class) {
            long clockNow = getClock();

            // create new byte array to hold UUID
            uuid = new byte[16];

            // low bytes of clock first
            uuid[0] = (byte) ((clockNow >> 24) & 0xff);
            // Clock bits 0-31 go in bytes 0-3, bits 32-47 in bytes 4-5 and bits 48-55 in byte 7;
            // bits above 55 are dropped.
            uuid[1] = (byte) ((clockNow >> 16) & 0xff);
            uuid[2] = (byte) ((clockNow >> 8) & 0xff);
            uuid[3] = (byte) (clockNow & 0xff);

            uuid[4] = (byte) ((clockNow >> 40) & 0xff);
            uuid[5] = (byte) ((clockNow >> 32) & 0xff);

            // Clock Version
            uuid[6] = CLOCK_VER_BYTE;

            // High bytes of clock
            uuid[7] = (byte) ((clockNow >> 48) & 0xff);

            // Clock Sequence
            uuid[8] = clockSeq[0];
            uuid[9] = clockSeq[1];

            // MAC Address bytes
            uuid[10] = macBytes[0];
            uuid[11] = macBytes[1];
            uuid[12] = macBytes[2];
            uuid[13] = macBytes[3];
            uuid[14] = macBytes[4];
            uuid[15] = macBytes[5];
        }

        return uuid;
    }

    /**
     * Get a new clock value and allocate UUIDs to this clock.
     * 
     * @return the clock as a long
     */
    private long getClock() {
        long now = getUniversalTime();

        if (now == lastTS) {
            uuidsThisTick++;

            // See if we need to sleep to resync
            if (uuidsThisTick == uuidsPerTick) {
                uuidsThisTick = 0;

                // Busy-waits in clockSync steps until the millisecond changes; an interrupt is
                // remembered and re-asserted once the loop ends, so this call never returns early.
                boolean interrupted = false;
                while (now == lastTS) {
                    try {
                        Thread.sleep(clockSync); // sleep clockSync milliseconds
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }

                    now = getUniversalTime();
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        lastTS = now;
        // The per-tick counter is added to the low digits of the timestamp. One millisecond spans
        // 1,000,000 units, so a counter of at most 999 stays inside its own millisecond, e.g.
        // 5,000,000 + 3 = 5,000,003.
        return uuidsThisTick + now;
    }

}
