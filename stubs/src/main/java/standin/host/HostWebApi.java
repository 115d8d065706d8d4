// Stand-in of the host platform's web APIs: answers who the signed-in caller is; not the real thing.
package standin.host;

import com.google.gson.JsonObject;
import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class HostWebApi extends HttpServlet {
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        try {
            JsonObject body = new JsonObject();
            body.addProperty("username", authentication.getName());
            body.addProperty("path", req.getPathInfo());
            resp.setContentType("application/json");
            resp.getWriter().write(body.toString());
        } finally {
            SecurityContextHolder.clearContext();
        }
    }
}
