package unnamed;

/**
 * An error that a service reports in place of a result (message type 3), as Thrift's TApplicationException:
 * a struct with message (field 1) and type (field 2). Type codes: 0 unknown, 1 unknown method, 2 invalid
 * message type, 3 wrong method name, 4 bad sequence id, 5 missing result, 6 internal error, 7 protocol error.
 */
public class ApplicationException extends RegistrarTransportException {
    public static final int BAD_SEQUENCE_ID = 4;
    public static final int MISSING_RESULT = 5;

    private static final StructDesc STRUCT_DESC = new StructDesc("TApplicationException");
    private static final FieldDesc MESSAGE_FIELD_DESC = new FieldDesc("message", (byte) 11, (short) 1);
    private static final FieldDesc TYPE_FIELD_DESC = new FieldDesc("type", (byte) 8, (short) 2);

    protected int type_;

    public ApplicationException(int type, String message) {
        super(message);
        type_ = type;
    }

    public int getType() {
        return type_;
    }

    public static ApplicationException read(Protocol iprot) {
        String message = null;
        int type = 0;
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 11) {
                message = iprot.readString();
            } else if (field.id == 2 && field.type == 8) {
                type = iprot.readI32();
            } else {
                ProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        return new ApplicationException(type, message);
    }

    public void write(Protocol oprot) {
        oprot.writeStructBegin(STRUCT_DESC);
        if (getMessage() != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(getMessage());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(TYPE_FIELD_DESC);
        oprot.writeI32(type_);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
