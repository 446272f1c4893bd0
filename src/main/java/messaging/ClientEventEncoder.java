package messaging;

import encoding.EncoderContext;
import encoding.FieldInfo;
import encoding.ValueEncoder;

import java.io.IOException;

public final class ClientEventEncoder implements ValueEncoder {
  public static final ClientEventEncoder INSTANCE = new ClientEventEncoder();

  /**
   * Field metadata: the name messagingClientEvent, tagged as proto field 1.
   */
  public static final FieldInfo DESCRIPTOR =
      new FieldInfo(
          "messagingClientEvent",
          androidx.constraintlayout.widget.j_2.q(
              androidx.constraintlayout.widget.j_2.p(proto.ProtoField.class, new proto.ProtoFieldImpl(1))));

  @Override
  public void encode(Object obj, Object obj2) throws IOException {
    // Only the wrapped event is written; the wrapper adds no field of its own.
    reporting.ClientEventWrapper wrapper = (reporting.ClientEventWrapper) obj;
    ((EncoderContext) obj2).put(DESCRIPTOR, wrapper.event);
  }
}
