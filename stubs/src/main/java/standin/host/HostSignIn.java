// Stand-in of the host platform's sign-in: HTTP Basic against each user's password in its directory; not the real thing.
package standin.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.filter.OncePerRequestFilter;

public class HostSignIn extends OncePerRequestFilter {
    private final HostUsers users;

    public HostSignIn(HostUsers users) {
        this.users = users;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            UserDetails user = null;
            try {
                user = users.loadUserByUsername(credentials[0]);
            } catch (RuntimeException e) {
                // unknown user: not signed in
            }
            if (user != null && user.isEnabled() && credentials.length == 2 && user.getPassword().equals(credentials[1])) {
                SecurityContextHolder.getContext().setAuthentication(
                    new UsernamePasswordAuthenticationToken(user.getUsername(), null, user.getAuthorities()));
                try {
                    chain.doFilter(request, response);
                } finally {
                    SecurityContextHolder.clearContext();
                }
                return;
            }
        }
        response.setHeader("WWW-Authenticate", "Basic realm=\"host\"");
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
