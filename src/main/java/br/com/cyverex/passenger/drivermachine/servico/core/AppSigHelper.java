package br.com.cyverex.passenger.drivermachine.servico.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import br.com.cyverex.passenger.drivermachine.util.CrashUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hash do app no formato da SMS Retriever API: SHA-256 de "pacote certificado", os 9 primeiros
 * bytes em base64, 11 caracteres. O SMS de verificação termina com ele para que o app o receba.
 */
public class AppSigHelper extends ContextWrapper {

    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public AppSigHelper(Context ctx) {
        super(ctx);
    }

    /** Um hash por certificado de assinatura; lista vazia quando não há como lê-los. */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            String pacote = getPackageName();
            Signature[] assinaturas = getPackageManager()
                    .getPackageInfo(pacote, PackageManager.GET_SIGNATURES).signatures;
            if (assinaturas == null)
                return hashes;
            for (Signature assinatura : assinaturas) {
                String hash = hash(pacote, assinatura.toCharsString());
                if (hash != null)
                    hashes.add(hash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            CrashUtil.logException(e);
        }
        return hashes;
    }

    private static String hash(String pacote, String assinatura) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((pacote + " " + assinatura).getBytes(StandardCharsets.UTF_8));
            String base64 = Base64.encodeToString(Arrays.copyOfRange(bytes, 0, NUM_HASHED_BYTES),
                    Base64.NO_PADDING | Base64.NO_WRAP);
            return base64.substring(0, NUM_BASE64_CHAR);
        } catch (Exception e) {
            CrashUtil.logException(e);
            return null;
        }
    }
}
