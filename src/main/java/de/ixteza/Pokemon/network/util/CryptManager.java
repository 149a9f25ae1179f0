/*
 * Creates RSA key pairs, stores and loads them as files, rebuilds RSA keys from encoded bytes,
 * builds matching AES ciphers and hashes strings with MD5, all through stateless static methods.
 * Key files hold two serialized BigIntegers, the modulus and then the exponent, so each save
 * method has a read method that must consume them in the same order. Encrypt and decrypt ciphers
 * built from the same secret key derive the same IV, so either side can build its own and the two
 * match.
 */
package de.ixteza.Pokemon.network.util;

import com.google.common.hash.Hashing;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.core.util.Charsets;

public class CryptManager {

	/**
	 * Reads the modulus and then the public exponent, the order savePublicKey writes them; a file
	 * with any other object types fails with ClassCastException, and the stream is closed in
	 * finally even then.
	 */
	public static PublicKey readPublicKeyFromFile(File f) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));

		try {
			BigInteger modulus = (BigInteger) in.readObject();
			BigInteger exponent = (BigInteger) in.readObject();
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
			KeyFactory fact = KeyFactory.getInstance("RSA");
			return fact.generatePublic(keySpec);
		} finally {
			in.close();
		}
	}

	/**
	 * Counterpart of savePrivateKey: the second object is the private exponent, so a public key
	 * file read here yields a key built from the wrong exponent.
	 */
	public static PrivateKey readPrivateKeyFromFile(File f) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));

		try {
			BigInteger modulus = (BigInteger) in.readObject();
			BigInteger exponent = (BigInteger) in.readObject();
			RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulus, exponent);
			KeyFactory fact = KeyFactory.getInstance("RSA");
			return fact.generatePrivate(keySpec);
		} finally {
			in.close();
		}
	}

	/**
	 * CFB8 works one byte at a time, so NoPadding accepts data of any length. The IV is the key's
	 * own encoded bytes, and init accepts it only when that is 16 bytes, the AES block size.
	 */
	public static Cipher createEncryptCipher(SecretKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(key.getEncoded()));
		return cipher;
	}

	/**
	 * A stream encrypted by createEncryptCipher decrypts only if its bytes pass through this
	 * cipher in the same order, since CFB8 carries state from byte to byte.
	 */
	public static Cipher createDecryptCipher(SecretKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(key.getEncoded()));
		return cipher;
	}

	/**
	 * Each call returns a fresh pair with a 1024-bit modulus.
	 */
	public static KeyPair createKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.genKeyPair();
	}

	/**
	 * Goes through KeyFactory to get the raw modulus and exponent; a non-RSA key fails there
	 * before the file is opened, and an existing file is overwritten.
	 */
	public static void savePrivateKey(PrivateKey privateKey, File f) throws Exception {
		KeyFactory fact = KeyFactory.getInstance("RSA");
		RSAPrivateKeySpec keySpec = fact.getKeySpec(privateKey, RSAPrivateKeySpec.class);
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));

		try {
			out.writeObject(keySpec.getModulus());
			out.writeObject(keySpec.getPrivateExponent());
			out.flush();
		} finally {
			out.close();
		}
	}

	public static void savePublicKey(PublicKey publicKey, File f) throws Exception {
		KeyFactory fact = KeyFactory.getInstance("RSA");
		RSAPublicKeySpec keySpec = fact.getKeySpec(publicKey, RSAPublicKeySpec.class);
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));

		try {
			out.writeObject(keySpec.getModulus());
			out.writeObject(keySpec.getPublicExponent());
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Expects PKCS#8 DER bytes, the form an RSA PrivateKey returns from getEncoded.
	 */
	public static PrivateKey toPrivateKey(byte[] data) throws Exception {
		KeyFactory fact = KeyFactory.getInstance("RSA");
		EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(data);
		return fact.generatePrivate(privateKeySpec);
	}

	/**
	 * Expects X.509 SubjectPublicKeyInfo bytes, the form an RSA PublicKey returns from getEncoded.
	 */
	public static PublicKey toPublicKey(byte[] data) throws Exception {
		KeyFactory fact = KeyFactory.getInstance("RSA");
		EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(data);
		return fact.generatePublic(publicKeySpec);
	}

	/**
	 * Hashes the UTF-8 bytes of str and returns 32 lowercase hex characters.
	 */
	public static String createMD5(String str) {
		return Hashing.md5().hashString(str, Charsets.UTF_8).toString();
	}

}
