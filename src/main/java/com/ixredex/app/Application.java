package com.ixredex.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.BillingManager;
import unnamed.DebugFlags;
import unnamed.DismissDispatcher;
import unnamed.ViewUtils;

/**
 * Base application of the games: app label and version, store and launch intents, the one
 * billing manager, and the cipher of the app's private files.
 */
public class Application extends android.app.Application
{
    /**
     * The store's public key (X.509) that purchases are checked against. It is not known here, so
     * this placeholder verifies no signature.
     */
    public static byte[] licenceKey = new byte[0];

    /** Set by the main menu once; it lets the menu through (dismisses it) when the check passes. */
    public DismissDispatcher billingService;

    /** The key and IV of the app's private files (AES/CBC/PKCS5Padding), derived from the library name. */
    public final Key cipherKey;
    public final AlgorithmParameterSpec cipherIv;

    private BillingManager billingManager;

    public Application()
    {
        byte[] digest;
        try
        {
            // SHA-256 and UTF-8 exist on every Java platform, so this only fails if the runtime is
            // broken, and then the application cannot be built at all.
            digest = MessageDigest.getInstance("SHA-256").digest("com.ixredex.app".getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        // The 32-byte digest is split in two: bytes 0..15 are the 128-bit AES key and bytes 16..31
        // the IV. The input string is fixed, so every run derives the same pair and can read files
        // written by an earlier run.
        cipherKey = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
        cipherIv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
    }

    /** The one billing manager of the process, built on first use. */
    public synchronized BillingManager getBillingManager()
    {
        if (billingManager == null)
        {
            // licenceKey is read only here, once. Assigning a new array to it afterwards does not
            // reach a manager that already exists.
            billingManager = new BillingManager(this, "com.android.vending.billing", licenceKey);
        }
        return billingManager;
    }

    /**
     * Checks a store signature (Base64, SHA1withRSA) of the data with an X.509 RSA public key.
     * Any failure, including a key that does not parse, gives false.
     */
    public boolean verifySignature(byte[] publicKey, String data, String signature)
    {
        try
        {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of data, so the text must be passed exactly as
            // it was received.
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Reads all of the input, closes it and gives the decrypted content at once, so that a single
     * read can take everything.
     */
    public InputStream decryptStream(InputStream in) throws IOException
    {
        // The whole file is held in memory, first encrypted and then decrypted.
        byte[] encrypted = ViewUtils.readFully(in);
        try
        {
            // A wrong key or a truncated or corrupt file fails on the padding. The caller then
            // gets an IOException, not garbage.
            return new ByteArrayInputStream(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted));
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * The final padded block is written only when the returned stream is closed. flush() alone
     * leaves the file short.
     */
    public OutputStream encryptStream(OutputStream out) throws IOException
    {
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE));
    }

    private Cipher cipher(int mode) throws IOException
    {
        try
        {
            // Each stream gets its own Cipher, because a Cipher keeps per-stream state between
            // calls.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, cipherKey, cipherIv);
            return cipher;
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * The app's label. When <code>plain</code> is true, characters that a file name cannot hold
     * are replaced, so the label can also name a file.
     */
    public String getAppLabel(boolean plain)
    {
        String label = getApplicationInfo().loadLabel(getPackageManager()).toString();
        // Replaces / \ : * ? " < > | with '_', e.g. "Mahjong: Gold" becomes "Mahjong_ Gold".
        return plain ? label.replaceAll("[/\\\\:*?\"<>|]", "_") : label;
    }

    public PackageInfo getOwnPackageInfo()
    {
        try
        {
            // The app's own package is always installed, so the checked exception is turned into
            // an unchecked one.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static int getCurrentYear()
    {
        // Read from the device clock in the default time zone.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean isTestBuild()
    {
        return DebugFlags.DEBUG;
    }

    /** An e-mail intent to support, with the app and version as subject; the caller sets the address. */
    public Intent createSupportEmailIntent()
    {
        return new Intent(Intent.ACTION_SENDTO)
            .putExtra(Intent.EXTRA_SUBJECT, getAppLabel(false) + " " + getOwnPackageInfo().versionName);
    }

    /** The store page of a package. */
    public Intent getStoreIntent(String packageName)
    {
        return createViewIntent("market://details?id=" + packageName);
    }

    /** The launch intent of an installed app, or null when it is not installed. */
    public Intent getLaunchIntent(String packageName)
    {
        return getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static Intent createViewIntent(String uri)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
