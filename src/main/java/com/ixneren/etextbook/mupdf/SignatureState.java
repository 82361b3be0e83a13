/*
 * Three states: NoSupport, Unsigned and Signed.
 */
package com.ixneren.etextbook.mupdf;

enum SignatureState {NoSupport, Unsigned, Signed}
