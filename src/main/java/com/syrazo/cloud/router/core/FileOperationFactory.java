/*
 * Declares an abstract base class with no members, which AndroidFileOperationFactory extends.
 */
package com.syrazo.cloud.router.core;

public abstract class FileOperationFactory {
}
