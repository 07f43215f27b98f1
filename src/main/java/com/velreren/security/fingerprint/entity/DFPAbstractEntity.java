package com.velreren.security.fingerprint.entity;

/**
 * A parsed reply of the fingerprint server.
 */
public abstract class DFPAbstractEntity {
}
