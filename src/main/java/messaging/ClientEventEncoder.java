/*
 * Encodes a MessagingClientEventExtension for the Firebase encoders framework by writing its inner
 * messaging client event as one field, named messagingClientEvent, with protobuf tag 1.
 */
package messaging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

import java.io.IOException;

public final class ClientEventEncoder implements ObjectEncoder<MessagingClientEventExtension> {
  public static final ClientEventEncoder INSTANCE = new ClientEventEncoder();

  public static final FieldDescriptor DESCRIPTOR =
      FieldDescriptor.builder("messagingClientEvent")
          .withProperty(AtProtobuf.builder().tag(1).build())
          .build();

  @Override
  public void encode(MessagingClientEventExtension wrapper, ObjectEncoderContext context) throws IOException {
    // The encoder keeps no per-call state, so the single INSTANCE can serve every encode call.
    context.add(DESCRIPTOR, wrapper.getMessagingClientEventInternal());
  }
}
