/*
 * Declares a subclass of FileOperationFactory that adds no members of its own.
 */
package com.syrazo.cloud.router.core;

public class AndroidFileOperationFactory extends FileOperationFactory {
}
