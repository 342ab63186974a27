/*
 * Chooses the insert or update form for AlertItem.toContentOperation.
 */
package com.belvorio.warframealerts.types;

public enum OperationType{
    UPDATE, INSERT
}
