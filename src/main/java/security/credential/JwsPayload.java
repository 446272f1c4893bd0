/*
 * Collects claims for a credential JWS payload and renders them in toString as JwsEncoder-encoded
 * UTF-8 JSON, returning an empty string if building or encoding fails.
 */
package security.credential;

import exceptions.ServiceException;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import encoding.JwsEncoder;

public final class JwsPayload {
    public String appCertFingerprint;
    public String appId;
    public String appPackageName;
    public int akskVersion;
    public int algId;
    public int kekAlgId;
    public String packageName;

    @Override
    public final String toString() {
        String message;
        try {
            JSONObject jsonObject = new JSONObject();
            // JSON keys differ from field names: algId is written as alg, kekAlgId as kekAlg,
            // appPackageName as appPkgName and appCertFingerprint as appCertFP; unset int fields
            // are written as 0.
            jsonObject.put("alg", this.algId);
            jsonObject.put("kekAlg", this.kekAlgId);
            jsonObject.put("packageName", this.packageName);
            jsonObject.put("appId", this.appId);
            jsonObject.put("akskVersion", this.akskVersion);
            jsonObject.put("appPkgName", this.appPackageName);
            jsonObject.put("appCertFP", this.appCertFingerprint);
            return JwsEncoder.encodeBase64(10, jsonObject.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | ServiceException e) {
            message = e.getMessage();
            com.huawei.location.c_2.k("CredentialJws", "generate payload exception: {0}", message);
            return "";
        }
    }
}
