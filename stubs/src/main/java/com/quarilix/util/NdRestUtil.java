/*
 * Stand-in for the platform SDK type com.quarilix.util.NdRestUtil, which is not available to this build.
 * It holds only the members that this project calls. Working replacement over the Servlet and JAX-RS APIs.
 */
package com.quarilix.util;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class NdRestUtil {

    /** The current time in the HTTP date format (RFC 1123, GMT), e.g. for a Date header. */
    public static String getCurrentGMT() {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
    }

    /** True if the request has no Accept header, or accepts any of the given media types (or any type at all). */
    public boolean hasValidAcceptHeader(HttpServletRequest request, String... mediaTypes) {
        String accept = request.getHeader("Accept");
        if (accept == null || accept.trim().isEmpty()) {
            return true;
        }
        for (String part : accept.split(",")) {
            String type = part.split(";")[0].trim();
            if (type.equals("*/*")) {
                return true;
            }
            for (String mediaType : mediaTypes) {
                if (mediaType != null && type.equalsIgnoreCase(mediaType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True if the request's Content-Type is one of the given media types (parameters such as charset ignored). */
    public boolean hasValidContentTypeHeader(HttpServletRequest request, String... mediaTypes) {
        String contentType = request.getContentType();
        if (contentType == null) {
            return false;
        }
        String type = contentType.split(";")[0].trim();
        for (String mediaType : mediaTypes) {
            if (mediaType != null && type.equalsIgnoreCase(mediaType)) {
                return true;
            }
        }
        return false;
    }

    public APIError getApiErrorObj(String code, String message, String details) {
        return new APIError(code, message, details);
    }

    /** A response with the given status whose body is an APIError with the code, sent as the given media type. */
    public Response unAcceptableHeaderResponse(String code, Status status, String mediaType) {
        APIError error = getApiErrorObj(code, status.getReasonPhrase(), null);
        return Response.status(status).entity(error).type(mediaType).build();
    }
}
