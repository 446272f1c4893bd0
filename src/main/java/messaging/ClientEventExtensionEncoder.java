package messaging;

import encoding.EncoderContext;
import encoding.FieldInfo;
import encoding.ValueEncoder;

public final class ClientEventExtensionEncoder implements ValueEncoder {

  public static final ClientEventExtensionEncoder INSTANCE = new ClientEventExtensionEncoder();

  static {
    // The name is registered when the class loads; the returned FieldInfo is not kept.
    FieldInfo.named("messagingClientEventExtension");
  }

  @Override
  public void encode(Object obj, Object obj2) {
    androidx.constraintlayout.widget.j_2.w(obj);
    EncoderContext context = (EncoderContext) obj2;

    throw null;
  }
}
