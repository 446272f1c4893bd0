/*
 * Holds a JWS algorithm name and a fixed mode that picks how toString renders it, and also acts as
 * an emoji match callback that tests spans against that name.
 */
package security.credential;

import android.text.TextUtils;

import exceptions.ServiceException;

import emoji.EmojiMatchCallback;
import emoji.EmojiMetadata;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import encoding.JwsEncoder;

public final class JwsHeader implements com.google.gson.internal.k_2, EmojiMatchCallback {
    public String alg;

    public JwsHeader(String alg, int mode) {
        this.mode = mode;
        this.alg = alg;
    }

    @Override
    public final Object getResult() {
        return this;
    }

    @Override
    public final boolean handleMatch(CharSequence charSequence, int start, int end, EmojiMetadata metadata) {
        // A span whose text differs from alg returns true at once and leaves metadata untouched.
        if (!TextUtils.equals(charSequence.subSequence(start, end), this.alg)) {
            return true;
        }
        // Keeps the low two flag bits, sets the 4 bit and drops any higher bits; e.g. flags 11
        // becomes (11 & 3) | 4 = 7.
        metadata.flags = (metadata.flags & 3) | 4;
        return false;
    }

    // mode 0 serializes the header, mode 1 wraps the value in angle brackets
    @Override
    public final String toString() {
        String header;

        switch (this.mode)
        {
            case 0:
                String str = "";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("alg", this.alg);
                    // Encodes the UTF-8 bytes of the one-key JSON object with JwsEncoder; on a
                    // JSON or service error the header becomes an empty string.
                    header = JwsEncoder.encodeBase64(10, jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                } catch (JSONException | ServiceException e) {
                    com.huawei.location.c_2.k("AppAuthticationJws", "generate Header exception: {0}", e.getMessage());
                    header = str;
                }

                return header;
            case 1:
                return "<" + this.alg + ">";
            default:
                return super.toString();
        }
    }

    @Override // com.google.gson.internal.k_2
    public final Object u() {
        throw new com.google.gson.o_2(this.alg,9);
    }

    /**
     * Leaves alg null, so mode 1 renders "<null>" until alg is assigned.
     */
    public JwsHeader(int mode) {
        this.mode = mode;
    }

    public final int mode;


}
