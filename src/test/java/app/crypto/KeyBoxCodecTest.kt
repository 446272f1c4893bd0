package app.crypto

import app.auth2.buildAuthCommand
import app.auth2.createRsaHandshake
import app.errors.ApiException
import app.handshake.HandshakeResponse
import app.keys.Keys
import java.security.InvalidKeyException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.keybox.KeyBoxStandIn

/** The app's frame codec against the key-box stand-in: handshake failures and the frame rules (the working exchange: CarCommandsTest). */
@RunWith(RobolectricTestRunner::class)
class KeyBoxCodecTest {

    private fun message(chunks: List<ByteArray>) = HandshakeResponse().apply {
        chunks.forEach { c -> c.forEach { data!!.add(it) } }
        closed = true
    }

    private fun handshake(box: KeyBoxStandIn): ByteArray? {
        val command = createRsaHandshake(box.publicKeyPem, Keys.publicRsaKey)
        assertEquals(CommandWait.HANDSHAKE, command.waitFor)
        // The result starts as an empty array, not null, so a null return shows that the lambda
        // itself passed null to the callback.
        var result: ByteArray? = ByteArray(0)
        ValidateInitVectorLambda({ result = it }, message(box.receive(command.bytes))).run()
        return result
    }

    @Test
    fun brokenHandshakeResponseGivesNull() {
        val box = KeyBoxStandIn().apply { failHandshake = true }
        assertNull(handshake(box))
    }

    @Test(expected = ApiException::class)
    fun badPublicKeyFailsTheHandshakeCommand() {
        createRsaHandshake("-----BEGIN PUBLIC KEY-----AAAA-----END PUBLIC KEY-----", Keys.publicRsaKey)
    }

    @Test
    fun frameEscapesMarkersAndShortMessagesAreRejected() {
        val frame = PayloadCodec.encodeFrame(byteArrayOf(0x53, 0x45, 0x5C), false, 1, 9)
        assertEquals(0x53.toByte(), frame.first())
        assertEquals(0x45.toByte(), frame.last())
        // No byte between the first and the last may equal either marker value, so the marker
        // bytes inside the payload must have been rewritten in the frame.
        assertFalse(frame.drop(1).dropLast(1).any { it == 0x45.toByte() || it == 0x53.toByte() })
        val short = message(listOf(byteArrayOf(0x53, 1, 2, 3, 0x45)))
        var got: ByteArray? = ByteArray(0)
        DecryptMessageLambda({ got = it }, short).run()
        assertNull(got)
    }

    @Test(expected = InvalidKeyException::class)
    fun authorizationWithoutKeysIsRefused() {
        buildAuthCommand(ByteArray(3), null, null)
    }
}
