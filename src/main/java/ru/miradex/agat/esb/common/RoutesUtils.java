/*
 * Renders a Camel route definition as compact XML. A caller's Java function or Groovy closure
 * fills in a fresh route, which JAXB then marshals with every model and expression class the
 * routes may contain. The text is then normalised: the data format element inside marshal and
 * unmarshal is renamed to zzz, generated customId flags and the default namespace declarations are
 * stripped, and the Camel namespace is put back on the route element only. Together these make the
 * output depend only on the route structure.
 */
package ru.miradex.agat.esb.common;

import fj.F;

import groovy.lang.Closure;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.camel.NamedNode;
import org.apache.camel.model.BeanDefinition;
import org.apache.camel.model.CatchDefinition;
import org.apache.camel.model.ChoiceDefinition;
import org.apache.camel.model.ConvertBodyDefinition;
import org.apache.camel.model.DelayDefinition;
import org.apache.camel.model.LogDefinition;
import org.apache.camel.model.MarshalDefinition;
import org.apache.camel.model.MulticastDefinition;
import org.apache.camel.model.OnCompletionDefinition;
import org.apache.camel.model.OnExceptionDefinition;
import org.apache.camel.model.PipelineDefinition;
import org.apache.camel.model.PollEnrichDefinition;
import org.apache.camel.model.ProcessDefinition;
import org.apache.camel.model.RecipientListDefinition;
import org.apache.camel.model.RemoveHeadersDefinition;
import org.apache.camel.model.RouteDefinition;
import org.apache.camel.model.RoutesDefinition;
import org.apache.camel.model.SetBodyDefinition;
import org.apache.camel.model.SetExchangePatternDefinition;
import org.apache.camel.model.SetHeaderDefinition;
import org.apache.camel.model.SetPropertyDefinition;
import org.apache.camel.model.SplitDefinition;
import org.apache.camel.model.ThrowExceptionDefinition;
import org.apache.camel.model.ToDefinition;
import org.apache.camel.model.ToDynamicDefinition;
import org.apache.camel.model.TryDefinition;
import org.apache.camel.model.UnmarshalDefinition;
import org.apache.camel.model.language.ConstantExpression;
import org.apache.camel.model.language.GroovyExpression;
import org.apache.camel.model.language.HeaderExpression;
import org.apache.camel.model.language.MethodCallExpression;
import org.apache.camel.model.language.OgnlExpression;
import org.apache.camel.model.language.SimpleExpression;
import org.apache.camel.model.language.XPathExpression;
import org.apache.camel.model.rest.RestDefinition;

class RoutesUtils {
    /**
     * The function's return value is ignored. Only its changes to the route matter.
     */
    static String toXml(F<RouteDefinition, Object> route) throws JAXBException, IOException {
        RouteDefinition routeDefinition = new RoutesDefinition().route();
        route.f(routeDefinition);
        return toXml(routeDefinition);
    }

    static String toXml(Closure<?> route) throws JAXBException, IOException {
        RouteDefinition routeDefinition = new RoutesDefinition().route();
        route.call(routeDefinition);
        return toXml(routeDefinition);
    }

    private static String toXml(NamedNode node) throws JAXBException, IOException {
        return toXml(node, false);
    }

    private static String toXml(NamedNode node, boolean excludeRouteTag) throws JAXBException, IOException {
        // JAXB must be told about every subclass that can appear in the tree. A route that uses
        // another model or expression class will not marshal that node as expected.
        JAXBContext ctx = JAXBContext.newInstance(RouteDefinition.class, RestDefinition.class,
                ProcessDefinition.class, LogDefinition.class, RemoveHeadersDefinition.class,
                ToDefinition.class, RecipientListDefinition.class, SetHeaderDefinition.class,
                MulticastDefinition.class, ChoiceDefinition.class, PollEnrichDefinition.class,
                ConstantExpression.class, SimpleExpression.class, PipelineDefinition.class,
                OnExceptionDefinition.class, SetBodyDefinition.class, ToDynamicDefinition.class,
                SetPropertyDefinition.class, GroovyExpression.class, ConvertBodyDefinition.class,
                MarshalDefinition.class, UnmarshalDefinition.class, ThrowExceptionDefinition.class,
                HeaderExpression.class, OgnlExpression.class, MethodCallExpression.class,
                BeanDefinition.class, TryDefinition.class, CatchDefinition.class,
                SetExchangePatternDefinition.class, DelayDefinition.class, SplitDefinition.class,
                OnCompletionDefinition.class, XPathExpression.class);
        Marshaller marshaller = ctx.createMarshaller();
        // Unformatted output gives a single line. As a fragment, the output has no XML
        // declaration.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
        try (StringWriter writer = new StringWriter()) {
            marshaller.marshal(node, writer);
            // The regex turns "<marshal><json library=\"Jackson\"/>" into "<marshal><zzz
            // library=\"Jackson\"/>". It needs whitespace after the element name.
            return writer.toString()
                    .replaceAll("(<(?:un)?marshal><)[^\\s]+(\\s)", "$1zzz$2")
                    .replace(" customId=\"true\"", "")
                    .replace(" xmlns=\"http://camel.apache.org/schema/spring\"", "")
                    .replace(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"", "")
                    .replace("<route", "<route xmlns=\"http://camel.apache.org/schema/spring\"");
        }
    }
}
