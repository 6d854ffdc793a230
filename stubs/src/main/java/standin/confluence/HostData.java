// Stand-in host for Confluence (stubs/, no part of the app): the users, spaces, pages, blog posts and attachments
// that the host holds in memory, read from a data file.
package standin.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.io.InputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class HostData {

    final Map<String, ConfluenceUser> users = new LinkedHashMap<>();
    final Map<String, Space> spaces = new LinkedHashMap<>();
    final Map<Long, ContentEntityObject> contents = new LinkedHashMap<>();

    /**
     * The data file is read once into the three maps, and nothing in this class writes changes
     * back to it.
     */
    public static HostData load(InputStream in) throws DocumentException {
        HostData data = new HostData();
        Document document = new SAXReader().read(in);
        for (Element user : document.getRootElement().elements("user")) {
            data.users.put(user.attributeValue("name"), new ConfluenceUser(user.attributeValue("key"), user.attributeValue("name"),
                    user.attributeValue("fullName"), user.attributeValue("password"), Boolean.parseBoolean(user.attributeValue("admin"))));
        }
        for (Element spaceElement : document.getRootElement().elements("space")) {
            Space space = new Space(spaceElement.attributeValue("key"), spaceElement.attributeValue("name"),
                    names(spaceElement.attributeValue("admins", "")), spaceElement.attributeValue("viewers") != null
                    ? names(spaceElement.attributeValue("viewers")) : null);
            data.spaces.put(space.getKey(), space);
            data.addContents(spaceElement, space, null);
        }
        return data;
    }

    private void addContents(Element parentElement, Space space, ContentEntityObject parent) {
        for (Element element : parentElement.elements()) {
            if (!element.getName().equals("page") && !element.getName().equals("blogpost")) {
                continue;
            }
            String day = element.attributeValue("day");
            ContentEntityObject content = new ContentEntityObject(Long.parseLong(element.attributeValue("id")), element.getName(),
                    element.attributeValue("title"), space, parent, day != null ? LocalDate.parse(day) : null,
                    element.attributeValue("viewers") != null ? names(element.attributeValue("viewers")) : null,
                    element.elementText("body").trim());
            contents.put(content.getId(), content);
            if (Boolean.parseBoolean(element.attributeValue("home"))) {
                space.setHomePage(content);
            }
            for (Element attachment : element.elements("attachment")) {
                new Attachment(content, attachment.attributeValue("name"));
            }
            addContents(element, space, content);
        }
    }

    private static Set<String> names(String list) {
        return new HashSet<>(Arrays.asList(list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*,\\s*")));
    }
}
