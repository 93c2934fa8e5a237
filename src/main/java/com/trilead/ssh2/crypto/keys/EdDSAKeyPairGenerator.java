/*
 * Generates Ed25519 key pairs through Tink's low-level primitives. A random 32-byte seed becomes
 * the private key. The public key is the encoding of the base point multiplied by the scalar
 * hashed from that seed. initialize ignores its arguments, because the key size and randomness
 * source are fixed.
 */
package com.trilead.ssh2.crypto.keys;

import com.google.crypto.tink.subtle.Ed25519;
import com.google.crypto.tink.subtle.Random;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.util.Arrays;

public class EdDSAKeyPairGenerator extends KeyPairGeneratorSpi
{
	@Override
	public void initialize(int keysize, SecureRandom random)
	{
	}

	@Override
	public KeyPair generateKeyPair()
	{
		try{
			// Randomness comes from Tink's own source, not from any SecureRandom passed to
			// initialize.
			final byte[] seed = Random.randBytes(32);
			final byte[] A = Ed25519.scalarMultWithBase(Ed25519.getHashedScalar(seed)).toBytes();

			// Each key gets its own copy of the bytes, so the key objects share no array with the
			// local variables.
			final EdDSAPublicKey publicKey = new EdDSAPublicKey(Arrays.copyOf(A, A.length));
			final EdDSAPrivateKey privateKey = new EdDSAPrivateKey(Arrays.copyOf(seed, seed.length));

			return new KeyPair(publicKey, privateKey);
		}catch (GeneralSecurityException e) {
			// A GeneralSecurityException from Tink is wrapped, because
			// KeyPairGeneratorSpi.generateKeyPair declares no checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
