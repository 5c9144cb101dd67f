/*
 * Exposes a GET endpoint at /lic that returns the text form of the injected Lic bean.
 */
package cn.talrador.core.web;

import cn.talrador.core.extra.Lic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LicController {
    private static final Logger log = LoggerFactory.getLogger(LicController.class);

    /**
     * Injection is optional and lazy, so startup does not need a Lic bean; it is resolved only
     * when first used.
     */
    @Autowired(required = false)
    @Lazy
    private Lic lic;

    @RequestMapping(value = "/lic", method = RequestMethod.GET)
    public String printLic() throws Exception {
        return lic.toString();
    }

}
