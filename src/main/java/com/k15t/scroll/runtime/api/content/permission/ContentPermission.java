/*
 * Access kind passed to hasPermission of Content and Repository; its one value is VIEW.
 */
package com.k15t.scroll.runtime.api.content.permission;

public enum ContentPermission {
    VIEW
}
