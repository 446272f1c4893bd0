package messaging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.util.Objects;

public final class ClientEventExtensionEncoder implements ObjectEncoder<Object> {

  public static final ClientEventExtensionEncoder INSTANCE = new ClientEventExtensionEncoder();

  static {
    // The descriptor is built when the class loads; it is not kept.
    FieldDescriptor.of("messagingClientEventExtension");
  }

  @Override
  public void encode(Object obj, ObjectEncoderContext context) {
    Objects.requireNonNull(obj);

    throw null;
  }
}
