// Stand-in for Atlassian's PersonalInformationManager: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.confluence.user;

public interface PersonalInformationManager {
}
