/*
 * Checks that a built Target serializes to exactly the bytes protobuf's own CodedOutputStream
 * writes for the same field numbers and values, and that Target.parseFrom reads those bytes back
 * into fields that serialize identically again. Robolectric runs the test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetTest {
    /**
     * Collects into one byte array whatever target.a sends through an edp that wraps the buffer;
     * each comparison in the test goes through this helper.
     */
    private static byte[] write(Target target) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        target.a(new edp(bytes));
        return bytes.toByteArray();
    }

    @Test
    public void writesTheServedEncodingAndReadsItBack() throws Exception {
        byte[] token = {1, 2, 3};
        Target built = Target.newBuilder().setTargetId(42).setResumeToken(new ByteString(token))
                .setReadTime(Timestamp.getDefaultInstance()).setDocuments(dzk.b.c()).c();

        // Expected bytes, in field-number order: 1 the target id, 2 the read time, 3 the resume
        // token and 6 an empty message where the builder got setDocuments, so a writer that orders
        // fields differently fails the comparison.
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        com.google.protobuf.CodedOutputStream out = com.google.protobuf.CodedOutputStream.newInstance(served);
        out.writeInt32(1, 42);
        out.writeMessage(2, com.google.protobuf.Timestamp.getDefaultInstance());
        out.writeBytes(3, com.google.protobuf.ByteString.copyFrom(token));
        out.writeMessage(6, com.google.protobuf.Empty.getDefaultInstance());
        out.flush();
        byte[] written = write(built);
        assertArrayEquals(served.toByteArray(), written);

        Target read = Target.parseFrom(written);
        assertEquals(42, read.getTargetId());
        assertEquals(Target.TargetType.DOCUMENTS, read.getTargetTypeCase());
        // Writing the parsed message again must give the same bytes, so nothing is lost or
        // reordered on the round trip.
        assertArrayEquals(written, write(read));

        // A read time with content, an int64 and a negative int32 come back byte for byte too.
        served.reset();
        // out still wraps the reset stream, so these writes start a fresh buffer; -5 as int32 is
        // written sign-extended as a ten-byte varint, and 1L << 40 (1099511627776) needs more than
        // 32 bits.
        out.writeInt32(1, -5);
        out.writeMessage(2, com.google.protobuf.Timestamp.newBuilder().setSeconds(1700000000L).setNanos(7).build());
        out.writeInt64(4, 1L << 40);
        out.flush();
        read = Target.parseFrom(served.toByteArray());
        assertEquals(-5, read.getTargetId());
        assertArrayEquals(served.toByteArray(), write(read));
    }
}
